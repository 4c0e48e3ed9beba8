/*
 * Startup sequence run as a Runnable. It sets the event base URL from the config region, then sets
 * up buy-user attribution with a BuyUserCallback that forwards changes to this task's listener.
 * After that it starts tracking and network monitoring, reports startup, applies the theme and
 * reports the user type.
 */
package com.dravelor.recorder.startup;

import android.text.TextUtils;

import com.dravelor.recorder.app.AppContext;
import com.dravelor.recorder.attribution.BuyUserManager;
import com.dravelor.recorder.tracker.EventReporter;
import com.dravelor.recorder.tracker.NetworkMonitor;
import com.dravelor.recorder.tracker.TrackerProvider;
import com.dravelor.recorder.ui.ThemeManager;

final class StartupTask implements Runnable {
    /**
     * Optional receiver of buy-user changes, read by BuyUserCallback. It may be null.
     */
    final BuyUserManager.BuyUserListener listener;

    StartupTask(BuyUserManager.BuyUserListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        final String baseUrl = SdkManager.instance.config.getRegion();
        // An empty region fails fast only in debug mode. Otherwise an empty base URL is passed on
        // unchanged.
        if (TextUtils.isEmpty(baseUrl) && SdkManager.TestConfig.isDebugMode()) {
            throw new RuntimeException("sub event url is null");
        }
        EventReporter.setBaseUrl(baseUrl);
        String channel = SdkManager.instance.config.getChannel();
        // Must run before init so the enabled state is already set when BuyUserManager
        // initializes.
        BuyUserManager.setEnabled(com.dravelor.recorder.display.AppConfig.isDebug() || SdkManager.TestConfig.isDebugMode());
        BuyUserManager.getInstance().init(SdkManager.instance.app, channel, new BuyUserCallback(this));
        TrackerProvider.getInstance().start();
        NetworkMonitor.getInstance().register(AppContext.getAppContext());
        EventReporter.reportStartup();
        ThemeManager.apply(SdkManager.instance.app, 2, 0, null);
        SdkManager.instance.reportUserType();
    }
}
