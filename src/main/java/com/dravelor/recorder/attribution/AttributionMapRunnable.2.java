package com.dravelor.recorder.attribution;

import com.appsflyer.AppsFlyerConversionListener;
import com.dravelor.recorder.app.AppContext;

import java.util.HashMap;
import java.util.Map;

/**
 * Feeds simulated conversion data for the given media source to the AppsFlyer listener.
 */
final class AttributionMapRunnable implements Runnable {

    final String mediaSource;

    AttributionMapRunnable(String mediaSource) {
        this.mediaSource = mediaSource;
    }

    @Override
    public void run() {
        // Does nothing once the stored user type already counts as a buy user.
        if (BuyUserManager.getInstance().isBuyUser()) {
            return;
        }

        AppsFlyerConversionListener listener = AppsFlyerTracker.createListener(AppContext.getAppContext());
        Map<String, String> map = new HashMap<>();
        map.put("media_source", mediaSource);
        // Adds the keys af_test0 through af_test8, nine placeholders next to media_source.
        for (int i = 0; i < 9; i++) {
            map.put("af_test" + i, "test");
        }

        // Uses a fresh listener of the same kind that init registers.
        listener.onInstallConversionDataLoaded(map);
    }
}
