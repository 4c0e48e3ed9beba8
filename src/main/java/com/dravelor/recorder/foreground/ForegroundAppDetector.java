/*
 * Returns the package of the app most recently brought to the front, using usage events on API 22
 * and above and the top running task below that. Every failure, from a missing service to a
 * missing grant, gives "" rather than null or an exception.
 */
package com.dravelor.recorder.foreground;

import android.app.ActivityManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.os.Build;

import java.util.List;

/**
 * Finds the package of the app on screen. From Android 5.1 this needs the usage-access grant
 * (Settings > Apps > Special access > Usage access); without it the answer is empty.
 */
public class ForegroundAppDetector {
    /**
     * Only events from the last hour are read; an app brought to the front before that window is
     * not seen.
     */
    private static final long LOOK_BACK_MS = 60 * 60 * 1000L;

    /** The package of the app last moved to the foreground, or "" when it cannot be told. */
    public static String getForegroundPackage(Context context) {
        if (Build.VERSION.SDK_INT >= 22) {
            UsageStatsManager usageStats = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
            if (usageStats == null) {
                return "";
            }
            long now = System.currentTimeMillis();
            String foreground = "";
            try {
                UsageEvents events = usageStats.queryEvents(now - LOOK_BACK_MS, now);
                UsageEvents.Event event = new UsageEvents.Event();
                // Events come in time order, so the last MOVE_TO_FOREGROUND wins and is the
                // current app.
                while (events != null && events.hasNextEvent()) {
                    events.getNextEvent(event);
                    if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                        foreground = event.getPackageName();
                    }
                }
            } catch (SecurityException e) {
                return "";
            }
            return foreground == null ? "" : foreground;
        }
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return "";
        }
        // Asks for one task, the one at the top; older platforms allow this without the usage
        // grant.
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
        if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null) {
            return "";
        }
        return tasks.get(0).topActivity.getPackageName();
    }
}
