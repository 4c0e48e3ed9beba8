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

    public static boolean isLoggingEnabled(Context context) {
        if (context == null) {
            return false;
        }
        ApplicationInfo info = context.getApplicationInfo();
        return info != null && (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
