package com.dravelor.recorder.display;

/**
 * Whether the installed package is marked debuggable.
 */
public class DebugUtil {

    public static boolean isDebuggable() {
        return AppConfig.isDebug();
    }
}
