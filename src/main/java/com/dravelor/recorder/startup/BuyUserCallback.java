/*
 * Reacts to buy-user attribution changes in two independent steps. When SdkManager has a non-empty
 * remote config, it compares the remote enabled state with the last value stored in SettingsStore,
 * forces a strategy request and stores the new value only on a change, then forwards the event to
 * the StartupTask listener. Separately, it sends a one-time "firstbuyuser" statistics event,
 * guarded by a persisted flag.
 */
package com.dravelor.recorder.startup;

import android.text.TextUtils;

import com.dravelor.recorder.attribution.BuyUserManager;
import com.dravelor.recorder.attribution.StrategyManager;
import com.dravelor.recorder.prefs.SettingsStore;
import com.umeng.statistics.StatisticsUtils;

import java.util.Locale;

class BuyUserCallback implements BuyUserManager.BuyUserListener {
    final StartupTask task;
    BuyUserCallback(StartupTask task) {
        this.task = task;
    }

    @Override
    public void onBuyUserChanged(String sponsoredSource, int sponsoredType) {
        // Key under which the last seen remote enabled state is persisted; it defaults to false
        // when nothing is stored yet.
        final String kSponsoredAppId = "CS_L_S_BU_T";
        boolean remoteConfigEnabled = SettingsStore.getInstance().getBoolean(kSponsoredAppId, false);
        // With an empty remote config, neither the strategy refresh nor the listener forwarding
        // happens.
        if (!TextUtils.isEmpty((SdkManager.getInstance().getRemoteConfig()))) {
            boolean enabled = SdkManager.getInstance().isRemoteEnabled();
            // Writing the new value after the request means a later callback with the same state
            // skips the refresh.
            if (remoteConfigEnabled != enabled) {
                StrategyManager.getInstance().requestStrategies(true);
                SettingsStore.getInstance().put(kSponsoredAppId, enabled);
            }
            // The listener is optional; a null listener only skips forwarding.
            if (task.listener != null) {
                task.listener.onBuyUserChanged(sponsoredSource, sponsoredType);
            }
        }

        final String kFirstBuyUser = "CS_F_S_BU";
        // The flag is set only after the event is sent, so the event goes out once per install
        // unless the flag is cleared.
        if (!SettingsStore.getInstance().getBoolean(kFirstBuyUser, false)) {
            String buyUser = String.valueOf(SdkManager.getInstance().isRemoteEnabled());
            // For example, sponsoredType 3 and source "abc" give "3_abc".
            String type = String.format(Locale.ENGLISH, "%d_%s", sponsoredType, sponsoredSource);
            // "true" only when the type is -1, and "false" otherwise.
            String unknownType = String.valueOf(sponsoredType == -1);
            StatisticsUtils.statisics("fun", "firstbuyuser",
                    new String[] { "buyuser", buyUser, "type", type, "unknowntype", unknownType });
            SettingsStore.getInstance().put(kFirstBuyUser, true);
        }
    }
}
