/*
 * Reports true if a known hooking-manager app is installed, if the Xposed bridge class loads in
 * this process, or if /proc/self/maps names a known hooking library. The first hit returns at
 * once. anyInstalled is shared with RootCheck.
 */
package security;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Jailbreak checks: hooking frameworks that change how the app runs.
 */
public class JailbreakCheck {
    public static final String[] HOOK_PACKAGES = {"de.robv.android.xposed.installer", "org.lsposed.manager",
            "com.saurik.substrate", "io.va.exposed"};
    public static final String[] HOOK_LIBRARIES = {"frida", "XposedBridge", "substrate", "lsposed"};

    public static boolean isJailbroken(Context context) {
        if (anyInstalled(context, HOOK_PACKAGES)) {
            return true;
        }
        try {
            // Loading succeeds only when the framework has placed its bridge on this process's
            // class path.
            Class.forName("de.robv.android.xposed.XposedBridge");
            return true;
        } catch (ClassNotFoundException e) {
            // not hooked by Xposed
        }
        // A hooking library mapped into this process.
        try (BufferedReader maps = new BufferedReader(new FileReader("/proc/self/maps"))) {
            String line;
            while ((line = maps.readLine()) != null) {
                for (String library : HOOK_LIBRARIES) {
                    // A plain case-sensitive substring test on each mapping line, so any mapped
                    // path containing "frida", for example, counts.
                    if (line.contains(library)) {
                        return true;
                    }
                }
            }
        } catch (IOException e) {
            // no maps to read
        }
        return false;
    }

    static boolean anyInstalled(Context context, String[] packages) {
        PackageManager pm = context.getPackageManager();
        for (String name : packages) {
            try {
                // Flags 0 ask only whether the package exists; an absent one throws and the loop
                // moves on.
                pm.getPackageInfo(name, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                // not installed
            }
        }
        return false;
    }
}
