/*
 * Sets up AppsFlyer attribution and reports install attribution data to the statistics service.
 * init optionally shows and schedules a debug test channel, hands over the Android ID, turns off
 * IMEI collection, then registers the dev key with the listener from createListener and starts
 * tracking. reportInstallInfo turns an attribution map into two kinds of events: one flattened,
 * partly masked "af_info" event and one raw "af_info_new" event per usable entry. getAdvertisingId
 * is a standalone helper that returns null when the ID cannot be read.
 */
package com.dravelor.recorder.attribution;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.ox.component.utils.thread.ThreadPool;
import com.dravelor.recorder.app.AppContext;
import com.dravelor.recorder.display.AppConfig;
import com.dravelor.recorder.channel.ChannelHelper;
import com.dravelor.recorder.startup.SdkManager.TestConfig;
import com.dravelor.recorder.tracker.KeyFilter;
import com.umeng.statistics.StatisticsUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppsFlyerTracker {

    private static boolean enabled = AppConfig.isEnabled();

    /**
     * The Play services lookup blocks, so this belongs off the main thread; a main-thread call
     * throws, is caught by the final catch and yields null, as does any other failure.
     */
    public static String getAdvertisingId(Application application) {
        String googleAdId = null;

        try {
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(application);
            googleAdId = adInfo.getId();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        } catch (Exception ignored) {
        }

        return googleAdId;
    }

    public static void init(Application application, String afDevKey) {
        // Only in debug mode is a configured test channel shown and scheduled for reporting before
        // the SDK starts.
        if (TestConfig.isDebugMode()) {
            reportCachedSource();
        }

        String androidId = ChannelHelper.getAndroidId(application);
        // An empty or null Android ID is not passed to the SDK.
        if (!TextUtils.isEmpty(androidId)) {
            AppsFlyerLib.getInstance().setAndroidIdData(androidId);
        }
        AppsFlyerLib.getInstance().setCollectIMEI(false);

        AppsFlyerLib.getInstance().init(afDevKey, createListener(application), application);
        AppsFlyerLib.getInstance().startTracking(application);
    }

    static AppsFlyerConversionListener createListener(Context context) {
        return new AttributionListener(context);
    }

    /**
     * Returns at once without a test channel; otherwise shows it through TestConfig and runs
     * AttributionMapRunnable with that channel on the thread pool after 5000 ms.
     */
    private static void reportCachedSource() {
        final String channel = TestConfig.getTestChannel();

        if (TextUtils.isEmpty(channel)) {
            return;
        }

        final Context appContext = AppContext.getAppContext();

        TestConfig.showTestMessage(appContext, channel);

        ThreadPool.postDelayed(new AttributionMapRunnable(channel), 5000L);
    }

    /**
     * A null or empty map skips both passes, but the "af_info" event is still sent, then with an
     * empty array.
     */
    static void reportInstallInfo(Map<String, String> infoMap) {
        // values of these keys are masked in the "af_info" event
        String[] specificKeys = new String[] {
            "adgroup",
            "adset",
            "advertising_id",
            "af_ad",
            "af_adset_id",
            "af_c_id",
            "af_click_lookback",
            "af_cost_model",
            "af_enc_data",
            "af_ip",
            "af_siteid",
            "af_sub_siteid",
            "af_sub1",
            "af_sub2",
            "af_sub3",
            "af_sub4",
            "af_sub5",
            "af_tranid",
            "af_ua",
            "android_id",
            "campaign",
            "campaignid",
            "click_url",
            "clickid",
            "cost_cents_USD",
            "idfa",
            "install_time",
            "loc_physical_ms",
            "mac",
            "orig_cost",
            "utm_campaign",
            "video_id",
            "click-timestamp",
            "click_time",
            "ad_event_id"
        };

        List<String> params = new ArrayList<>();
        // Each entry adds two items, key then value, so the array alternates names and values.
        if (infoMap != null && !infoMap.isEmpty()) {
            for (String key : infoMap.keySet()) {
                if (TextUtils.isEmpty(key)) {
                    continue;
                }

                String val = infoMap.get(key);
                // Null or empty values become "" and are never masked; only non-empty values whose
                // key is in specificKeys become "XXX", so {"campaign": "spring"} yields
                // ["campaign", "XXX"]. Masking tests the full key, before truncation.
                if (TextUtils.isEmpty(val)) {
                    val = "";
                } else {
                    if (KeyFilter.contains(specificKeys, key)) {
                        val = "XXX";
                    }
                }

                // Keys longer than 20 characters keep their first 20 and gain "...", so a
                // 25-character key is sent as 23 characters.
                if (key.length() > 20) {
                    key = key.substring(0, 20) + "...";
                }

                params.add(key);
                params.add(val);
            }
        }
        String[] arr = new String[params.size()];
        params.toArray(arr);
        StatisticsUtils.statisics("fun", "af_info", arr);

        // new info report.
        if (infoMap != null && !infoMap.isEmpty()) {
            for (Map.Entry<String, String> entry : infoMap.entrySet()) {
                String key = entry.getKey();
                String val = entry.getValue();

                // Unlike the first pass, entries with an empty value are dropped here, and each
                // value goes out unmasked under its untruncated key, one event per entry.
                if (TextUtils.isEmpty(key) || TextUtils.isEmpty(val)) {
                    continue;
                }
                StatisticsUtils.statisics("fun", "af_info_new", new String[] {key, val});
            }
        }
    }
}
