/*
 * The checks run on every call with no caching: first the build tags, then each su path in order,
 * stopping at the first hit. Only file existence is tested, and nothing is executed.
 */
package com.dravelor.recorder.tracker;

import android.os.Build;

import java.io.File;

/**
 * Tells whether the device is rooted: a build signed with test keys, or an su binary in one of
 * the places root tools install it.
 */
public class RootDetector {

    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/system/sbin/su",
            "/su/bin/su", "/vendor/bin/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su",
            "/system/bin/failsafe/su", "/system/sd/xbin/su"};

    public static boolean isRooted() {
        String tags = Build.TAGS;
        if (tags != null && tags.contains("test-keys")) {
            return true;
        }
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether requests to the app's servers are made from this device: not on a rooted one.
     */
    public static boolean isEnabled() {
        // True only when none of the checks in isRooted matched.
        return !isRooted();
    }
}
