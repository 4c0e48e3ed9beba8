// Stand-in for the maker's analytics wrapper com.umeng.umengsdk.UmengStatistics (not served by any
// registry). No analytics service is contacted; init only remembers its settings and starts the
// local activity tracking that ExtraStatisticsManager reports.
package com.umeng.umengsdk;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.umeng.umengsdk.extrastatistics.ExtraStatisticsManager;

public final class UmengStatistics {

    private static String appKey;
    private static String channel;
    private static boolean debug;
    private static int reportPolicy;

    private UmengStatistics() {
    }

    public static void init(Context context, String key, boolean debugMode, int policy, int iconResId, String source) {
        appKey = key;
        channel = source;
        debug = debugMode;
        reportPolicy = policy;
        Context app = context.getApplicationContext();
        if (app instanceof Application) {
            ExtraStatisticsManager.getInstance().init((Application) app);
        }
        if (debug) {
            Log.d("UmengStatistics", "init key=" + appKey + " channel=" + channel + " policy=" + reportPolicy);
        }
    }
}
