/*
 * The two constructors fill different fields: the map form leaves mediaSource null, and the
 * mediaSource form leaves listener and map null. run picks its path by whether map is null.
 */
package com.dravelor.recorder.attribution;

import com.appsflyer.AppsFlyerConversionListener;
import com.dravelor.recorder.app.AppContext;

import java.util.HashMap;
import java.util.Map;

/**
 * Forwards a conversion map to AppsFlyerTracker's install report, or, built with a media source,
 * feeds simulated conversion data for it to the AppsFlyer listener.
 */
final class AttributionMapRunnable implements Runnable {
    final AttributionListener listener;
    final Map map;

    final String mediaSource;

    AttributionMapRunnable(AttributionListener listener, Map map) {
        this.listener = listener;
        this.map = map;
        this.mediaSource = null;
    }

    AttributionMapRunnable(String mediaSource) {
        this.listener = null;
        this.map = null;
        this.mediaSource = mediaSource;
    }

    @Override
    public void run() {
        if (map != null) {
            try {
                // Any exception from the report is caught and dropped, and run returns on this
                // path whether or not the report succeeds.
                AppsFlyerTracker.reportInstallInfo(map);
            } catch (Exception e) {
            }
            return;
        }
        // Nothing is sent when the user is already a buy user.
        if (BuyUserManager.getInstance().isBuyUser()) {
            return;
        }

        AppsFlyerConversionListener listener = AppsFlyerTracker.createListener(AppContext.getAppContext());
        Map<String, String> map = new HashMap<>();
        map.put("media_source", mediaSource);
        // Sets nine keys, af_test0 through af_test8, each to "test", alongside the given
        // media_source.
        for (int i = 0; i < 9; i++) {
            map.put("af_test" + i, "test");
        }

        listener.onInstallConversionDataLoaded(map);
    }
}
