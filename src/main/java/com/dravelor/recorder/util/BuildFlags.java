package com.dravelor.recorder.util;

import com.dravelor.recorder.display.AppConfig;

/**
 * Build switches read at start-up: enabled in a debuggable build.
 */
public class BuildFlags {

    public static boolean isEnabled() {
        return AppConfig.isDebug();
    }
}
