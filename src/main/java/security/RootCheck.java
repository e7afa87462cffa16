/*
 * Three independent root checks that callers combine: build tags, su files at fixed paths, and
 * installed root-manager packages.
 */
package security;

import android.content.Context;
import android.os.Build;

import java.io.File;

/**
 * Root checks.
 */
public class RootCheck {
    public static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/su/bin/su",
            "/system/sd/xbin/su", "/system/bin/failsafe/su", "/data/local/su", "/data/local/bin/su",
            "/data/local/xbin/su", "/system/app/Superuser.apk"};
    public static final String[] ROOT_PACKAGES = {"com.topjohnwu.magisk", "eu.chainfire.supersu",
            "com.noshufou.android.su", "com.koushikdutta.superuser", "com.thirdparty.superuser",
            "com.yellowes.su", "com.kingroot.kinguser"};

    /**
     * The system was built and signed with test keys.
     */
    public static boolean hasTestKeys() {
        // TAGS may be null on some builds, and that reads as no test keys.
        return Build.TAGS != null && Build.TAGS.contains("test-keys");
    }

    /**
     * An su binary or Superuser.apk lies at a known place.
     */
    public static boolean hasSuBinary() {
        for (String path : SU_PATHS) {
            // Only existence is checked, not whether the file can be run.
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * A root manager app is installed.
     */
    public static boolean hasRootManagerApp(Context context) {
        // Reuses the package probe from JailbreakCheck with the root-manager list.
        return JailbreakCheck.anyInstalled(context, ROOT_PACKAGES);
    }
}
