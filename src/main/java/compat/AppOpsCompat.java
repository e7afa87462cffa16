/*
 * Wraps the AppOpsManager calls: getManager fetches the service, and checkOp returns its mode.
 */
package compat;

import android.app.AppOpsManager;
import android.content.Context;

/**
 * App-op checks; a mode of 0 (MODE_ALLOWED) lets the op through.
 */
public class AppOpsCompat {
    public static class Api29 {
        public static AppOpsManager getManager(Context context) {
            return context.getSystemService(AppOpsManager.class);
        }

        public static int checkOp(AppOpsManager manager, String op, int uid, String packageName) {
            // With no manager the op reads as MODE_IGNORED, so callers treat it as not allowed.
            if (manager == null) {
                return AppOpsManager.MODE_IGNORED;
            }
            // The NoThrow variant returns an error mode in place of throwing SecurityException.
            return manager.checkOpNoThrow(op, uid, packageName);
        }

        public static String getOpPackageName(Context context) {
            return context.getOpPackageName();
        }
    }
}
