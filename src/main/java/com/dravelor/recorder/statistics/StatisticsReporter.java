/*
 * Static helpers that send analytics events through StatisticsUtils and AppsFlyer, plus a job that
 * reports app settings once a day. Most counter methods funnel into reportBuy, which tags each
 * event with the buyer source and pro status and, when a sub value is given, appends version code,
 * channel and source to it. reportGrowing sends name/value events and logs each value through
 * GatedLogger. reportPurchases sends two AppsFlyer subscription events and an EventReporter call
 * per purchase. DailyReportJob reports selected games, collected packages and today's record
 * count.
 */
package com.dravelor.recorder.statistics;

import android.text.TextUtils;
import android.text.format.DateUtils;

import com.android.billingclient.api.ck;
import com.appsflyer.AppsFlyerLib;
import com.ox.component.service.ScheduleJobService;
import com.dravelor.recorder.app.AppContext;
import com.dravelor.recorder.attribution.BuyUserManager;
import com.dravelor.recorder.util.SystemUtils;
import com.dravelor.recorder.channel.ChannelHelper;
import com.dravelor.recorder.logging.GatedLogger;
import com.dravelor.recorder.prefs.AppSettings;
import com.dravelor.recorder.prefs.SettingsStore;
import com.dravelor.recorder.record.RecordPaths;
import com.dravelor.recorder.startup.SdkManager;
import com.dravelor.recorder.tracker.EventReporter;
import com.dravelor.recorder.tracker.RegionHelper;
import com.dravelor.recorder.vip.VipProducts;
import com.umeng.statistics.StatisticsUtils;

import java.util.HashMap;
import java.util.List;

public class StatisticsReporter {
    /**
     * Cached after the first non-empty lookup; an empty result is looked up again on the next
     * call.
     */
    private static String cachedChannel;

    public static void reportBuy(String event, String counterName, String subCounterName, String subCounterValue) {
        // Buyer source; sent as 'buyuser' and also appended to the sub value.
        String src = BuyUserManager.getInstance().getSource();
        if (!TextUtils.isEmpty(subCounterName) && !TextUtils.isEmpty(subCounterValue)) {
            // The sub value becomes value_versionCode_channel_source, e.g. value '1001', version
            // code 50, channel 'abc' and source 'organic' give '1001_50_abc_organic'.
            StatisticsUtils.statisics(event, counterName, subCounterName, subCounterValue + "_" + SystemUtils.getVersionCode(AppContext.getAppContext()) + "_" + getChannel() + "_" + src, "buyuser", src, "usertype", String.valueOf(isPro()));
        } else {
            // Without both a sub name and a sub value, only source and pro status accompany the
            // counter.
            StatisticsUtils.statisics(event, counterName, "buyuser", src, "usertype", String.valueOf(isPro()));
        }
    }

    private static String getChannel() {
        if (TextUtils.isEmpty(cachedChannel)) {
            String channel = ChannelHelper.getChannel(AppContext.get());
            // Falls back to AppSettings.getRealSystemCountry when ChannelHelper returns empty.
            cachedChannel = TextUtils.isEmpty(channel) ? AppSettings.getRealSystemCountry() : channel;
        }
        return cachedChannel;
    }

    public static String getDeviceKey() {
        // Joined as versionCode_country_source.
        return SystemUtils.getVersionCode(AppContext.getAppContext()) + "_" + RegionHelper.getCountry() + "_" + BuyUserManager.getInstance().getSource();
    }

    public static void reportState(String event, String counterName, String subCounterName) {
        // Sends 'state' as the sub counter name, so the sub value gets the version, channel and
        // source suffix.
        reportBuy(event, counterName, "state", subCounterName);
    }

    public static void reportFun(String counterName, String subCounterName) {
        // Ends as reportBuy('fun', counterName, 'state', subCounterName).
        reportState("fun", counterName, subCounterName);
    }

    public static void reportFunEvent(String counterName) {
        // Bypasses reportBuy, so no source, pro status or suffix is attached.
        StatisticsUtils.statisics("fun", counterName);
    }

    public static void trackAppsFlyer(String event) {
        AppsFlyerLib.getInstance().trackEvent(AppContext.get(), event, null);
    }

    public static void reportVideoEdit(String event, String counterName, String subCounterName) {
        // Arguments shift: event becomes the counter name and 'fun' is always the event sent, so
        // reportVideoEdit('a','b','c') calls reportBuy('fun','a','b','c'); logAction, reportEvent
        // and trackPage do the same.
        reportBuy("fun", event, counterName, subCounterName);
    }

    public static void logAction(String event, String counterName, String subCounterName) {
        reportVideoEdit(event, counterName, subCounterName);
    }

    public static void reportEvent(String event, String counterName, String subCounterName) {
        reportVideoEdit(event, counterName, subCounterName);
    }

    public static void trackPage(String event, String counterName, String subCounterName) {
        reportVideoEdit(event, counterName, subCounterName);
    }

    public static void reportVideoEditEvent(String counterName, String subCounterName) {
        // Ends as reportBuy('fun', 'video_edit', counterName, subCounterName).
        reportVideoEdit("video_edit", counterName, subCounterName);
    }

    public static boolean isPro() {
        // Pro status is whatever SdkManager reports as remote-enabled; sent as 'usertype'.
        return SdkManager.getInstance().isRemoteEnabled();
    }

    public static void reportPurchase(List<ck> purchases, String event) {
        reportPurchases(purchases, event);
    }

    public static void reportPurchases(List<ck> purchases, String event) {
        // A null list sends nothing.
        if (purchases != null) {
            for (ck purchase : purchases) {
                String purchaseToken = purchase.SD();
                String orderId = purchase.gI();
                if (!TextUtils.isEmpty(purchaseToken) && !TextUtils.isEmpty(orderId)) {
                    String sku = purchase.iE();
                    // Revenue defaults to '12'; monthly SKUs send '11' and yearly ones '12'.
                    String revenue = "12";
                    if (VipProducts.isMonthlyProduct(sku)) {
                        revenue = "11";
                    } else if (VipProducts.isYearlyProduct(sku)) {
                        revenue = "12";
                    }

                    // AF
                    String afUid = AppsFlyerLib.getInstance().getAppsFlyerUID(AppContext.get());
                    // The first event, 'subscribe', also carries the AppsFlyer UID and the
                    // purchase token.
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("appsFlyerUID", afUid);
                    map.put("purchaseToken", purchaseToken);
                    map.put("purchaseSku", sku);
                    map.put("af_revenue", revenue);
                    map.put("af_currency", "USD");
                    map.put("af_content_type", "subs");
                    map.put("af_content_id", sku);
                    AppsFlyerLib.getInstance().trackEvent(AppContext.get(),
                            "subscribe", map);

                    // The second event, 'af_subscribe', carries only SKU, revenue, currency and
                    // content fields.
                    HashMap<String, Object> map1 = new HashMap<>();
                    map1.put("purchaseSku", sku);
                    map1.put("af_revenue", revenue);
                    map1.put("af_currency", "USD");
                    map1.put("af_content_type", "subs");
                    map1.put("af_content_id", sku);
                    AppsFlyerLib.getInstance().trackEvent(AppContext.get(), "af_subscribe",
                            map1);
                    // Report
                    EventReporter.reportPurchase(sku, purchaseToken, orderId, event);
                } else {
                    // An entry lacking either value ends the loop, so later purchases in the list
                    // are not reported.
                    return;
                }
            }
        }
    }

    /**
     * The three-part form ("screenrecorder", "screenrecorder", "page_..._1001") is a counter
     * event, sent as reportVideoEdit sends it.
     */
    public static void reportPageEntrance(String event, String counterName, String subCounterName) {
        reportVideoEdit(event, counterName, subCounterName);
    }

    public static void reportPageEntrance(String event, String pageId, String entrance, String plan) {
        // An empty entrance becomes 'main', an empty plan 'plana', and RecordPaths.firstOpen picks
        // 'firstin' or 'nofirstin'.
        StatisticsUtils.statisicsGrowing(event, "page", pageId, "entrance", TextUtils.isEmpty(entrance) ? "main" : entrance, "test",
                TextUtils.isEmpty(plan) ? "plana" : plan, "isfirstoppenapp", RecordPaths.firstOpen ? "firstin" : "nofirstin");
    }

    public static void reportPageSku(String event, String pageId, String sku, String entrance, String plan) {
        // Same defaults as reportPageEntrance, with the SKU added under 'sku'.
        StatisticsUtils.statisicsGrowing(event, "page", pageId, "sku", sku, "entrance", TextUtils.isEmpty(entrance) ? "main" : entrance
                , "test", TextUtils.isEmpty(plan) ? "plana" : plan, "isfirstoppenapp", RecordPaths.firstOpen ? "firstin" : "nofirstin");
    }

    public static void report(String key, String... str) {
        // report, logEvent, trackEvent and reportEventWithParams all end in reportGrowing with the
        // same arguments.
        reportGrowing(key, str);
    }

    public static void reportGrowing(String key, String... str) {
        // Values go to statisicsGrowing unchanged; callers here pass them as alternating names and
        // values.
        StatisticsUtils.statisicsGrowing(key, str);
        // With no values, one log line names only the event; otherwise one line is written per
        // value.
        if (str.length == 0) {
            GatedLogger.info("statisticGrowing", "event:" + key);
        } else {
            for (String value : str) {
                GatedLogger.info("statisticGrowing", "event:" + key + "  values:" + value.toString());
            }
        }
    }

    public static void logEvent(String key, String... str) {
        reportGrowing(key, str);
    }

    public static void trackEvent(String key) {
        // Sends the key with an empty value array.
        reportGrowing(key);
    }

    public static void reportEventWithParams(String key, String[] str) {
        reportGrowing(key, str);
    }

    public final static class DailyReportJob implements ScheduleJobService.Job {
        /**
         * Starting at 0 makes canRun true on the first check.
         */
        private long lastRunTime = 0L;

        @Override
        public long getIntervalTime() {
            // One day in milliseconds.
            return DateUtils.DAY_IN_MILLIS;
        }

        private static void reportOffline(String event, String counterName, String subCounterName) {
            // Offline reports go through reportBuy with 'offline' as the event, so they carry the
            // same suffix as other counters.
            reportBuy("offline", event, counterName, subCounterName);
        }

        @Override
        public void doJob() {
            // Stamped before any reporting, so canRun stays false for a day even if the rest of
            // doJob throws.
            lastRunTime = System.currentTimeMillis();
            String selectApps = AppSettings.getSelectedGames();
            // 'manual' when the app list was modified, else 'default'; appended to every package
            // report.
            String subType = AppSettings.hasModifiedApps() ? "manual" : "default";
            if (!TextUtils.isEmpty(selectApps)) {
                // Selected games form one '|'-separated string; the count goes out as
                // launcher_101_N, then each package with its SettingsStore int and sub type, e.g.
                // 'pkg_3_manual'.
                String[] apps = selectApps.split("\\|");
                if (apps != null && apps.length > 0) {
                    reportOffline("screenrecorder", "screenrecorder", "launcher_101_" + apps.length);
                    for (String app : apps) {
                        reportOffline("launcher", "package_name", app + "_" + SettingsStore.getInstance().getInt(app
                                , 0) + "_" + subType);
                    }
                }
            }

            // Bucket for the number of collected packages: 1-5 give '11', 6-10 '12', 11-15 '13',
            // 16-20 '14', none or more than 20 keep '10'; e.g. 7 packages send 'page_live_101112'.
            String subCounterValue = "10";
            String tv_cover = AppSettings.getCollectionPackageName();
            if (!TextUtils.isEmpty(tv_cover)) {
                String[] array = tv_cover.split("\\|");
                int count = array.length;
                if (count >= 1 && count <= 5)
                    subCounterValue = "11";
                else if (count >= 6 && count <= 10)
                    subCounterValue = "12";
                else if (count >= 11 && count <= 15)
                    subCounterValue = "13";
                else if (count >= 16 && count <= 20)
                    subCounterValue = "14";
                reportOffline("screenrecorder", "screenrecorder", "page_live_1011" + subCounterValue);
            } else {
                reportOffline("screenrecorder", "screenrecorder", "page_live_1011" + subCounterValue);
            }

            if (!TextUtils.isEmpty(AppSettings.getHotGames())) {
                String[] array = tv_cover.split("\\|");
                String value = "";
                for (String name : array) {
                    value += name + "_";
                }

                reportOffline("screenrecorder", "screenrecorder", "page_hotgame_game_" + value);
            }
            // Today's record count goes through reportVideoEdit, so it is sent with event 'fun'
            // rather than 'offline'.
            reportVideoEdit("screenrecorder", "screenrecorder", "record_1002_" + AppSettings.getTodayRecordTimes());
        }

        @Override
        public boolean canRun() {
            // True only once more than a day has passed since the last doJob started.
            return System.currentTimeMillis() - lastRunTime > getIntervalTime();
        }
    }
}
