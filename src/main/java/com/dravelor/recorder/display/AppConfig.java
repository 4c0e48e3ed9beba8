/*
 * Answers whether the installed package is marked debuggable, read from the application info of
 * the process-wide context. The other is*Enabled and isDebug* methods are aliases that all return
 * that one answer.
 */
package com.dravelor.recorder.display;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.dravelor.recorder.app.AppContext;

/**
 * Build flags of the app. Debug means the installed package is marked debuggable; this also
 * turns logging on.
 */
public class AppConfig {

    public static boolean isDebug() {
        return isLoggingEnabled(AppContext.getAppContext());
    }

    /** The same as isDebug(): screens that log or test their ads ask under these names. */
    public static boolean isDebugEnabled() {
        return isDebug();
    }

    public static boolean isDebugBuild() {
        return isDebug();
    }

    /** Attribution's debug switch; the same as isDebug(). */
    public static boolean isEnabled() {
        return isDebug();
    }

    public static boolean isLoggingEnabled(Context context) {
        // A null context, or missing application info, answers false.
        if (context == null) {
            return false;
        }
        ApplicationInfo info = context.getApplicationInfo();
        return info != null && (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
