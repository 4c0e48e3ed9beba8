/*
 * Decides when a full-screen ad may be loaded and shown for one ad position. It enforces a
 * per-position daily cap, a per-position minimum gap and a one-minute gap shared by all positions,
 * each stored in SettingsStore under a key name followed by the position. load asks the AdLoader
 * for one prefetch at a time. show takes a queued cache key, launches the ad activity and records
 * counts and times. The listener clears the loading flag when a load ends; on close it runs the
 * pending callback and calls resetLoading. canShow should run before show on the same day, because
 * show stores showCount + 1.
 */
package com.dravelor.recorder.interstitial;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.adlib.interstitial.sentence.activity.InterstitialDailySentenceActivity;
import com.dravelor.recorder.R;
import com.dravelor.recorder.ads.AdIntentHelper;
import com.dravelor.recorder.ads.AdManager;
import com.dravelor.recorder.app.AppContext;
import com.dravelor.recorder.tracker.DelayedAction;
import com.dravelor.recorder.utils.TimeUtils;
import com.dravelor.recorder.display.AppConfig;
import com.dravelor.recorder.utils.DensityUtil;
import com.dravelor.recorder.startup.SdkManager;
import com.dravelor.recorder.logging.LogHelper;
import com.dravelor.recorder.prefs.SettingsStore;
import com.dravelor.recorder.vip.VipChecker;
import com.umeng.statistics.StatisticsUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 全屏广告显示控制器
 */
public class FullScreenAdManager {
    private String adPosition;
    private int adType;
    private String entrance;

    /**
     * Filled in by canShow from storage; show saves this value plus one as the new per-position
     * count.
     */
    private int showCount;
    private final String showCountKey = "AD_SHOW_AD_COUNT";
    private final String prevShowTimeKey = "AD_DAILY_SHOW_AD_PREV_TIME";

    /**
     * Set by a successful show and run once when the ad closes; cleared at once if the launch
     * fails.
     */
    private DelayedAction pendingCallback;

    private int maxShowCount = 5; //最大显示次数
    private int minIntervalMinutes = 3; //最小间隔时间，单位分钟

    private String adUnitId;

    private final boolean debug = AppConfig.isDebug() || SdkManager.TestConfig.isDebugMode();
    /**
     * Stops a second request while one is in flight; cleared when a load succeeds or fails, or by
     * resetLoading.
     */
    private boolean loading = false;
    final private AdLoader adLoader;

    /**
     * True from a successful launch until onAdClosed; while it is true, resetLoading leaves the
     * loader's queue and listener alone.
     */
    private boolean shown = false;
    private boolean enabled = true;

    /**
     * One-shot intent extras: show copies them into the launch intent and then clears the map.
     */
    private Map<String, Object> extras = new HashMap<>();

    private Class activityClass = InterstitialDailySentenceActivity.class;
    private int layoutId = R.layout.commercialize_ad_style_5;//默认广告样式View、Activity

    public FullScreenAdManager(String adPosition, String adUnitId, int adType) {
        this.adPosition = adPosition;
        this.adUnitId = adUnitId;
        this.adType = adType;
        this.adLoader = AdLoader.create(this.adPosition, this.adUnitId, this.adType);
        // Pool size for this loader.
        this.adLoader.setPoolSize(2);
    }

    private AdLoader.AdListener2 listener = new AdLoader.AdListener2() {
        @Override
        public void onAdLoaded(String placement) {
            loading = false;
            super.onAdLoaded(placement);
        }

        @Override
        public void onAdFailed(String message) {
            loading = false;
            super.onAdFailed(message);
        }

        @Override
        public void onAdClosed(String placement) {
            // Cleared before resetLoading below so that call does destroy the loader and allow a
            // fresh load.
            shown = false;
            if (pendingCallback != null) {
                pendingCallback.run();
                pendingCallback = null;
            }
            // Passes the global count across all positions, not this position's count.
            onCountChanged(SettingsStore.getInstance().getInt("ALL_AD_SHOW_AD_COUNT"));

            resetLoading();

            super.onAdClosed(placement);
        }

        @Override
        public void onAdImpression(String placement) {
            super.onAdImpression(placement);
            // The entrance set by show is reported, or "unknown" when it is empty.
            StatisticsUtils.statisics("fun", "interstitial",
                    new String[]{"entrance", TextUtils.isEmpty(entrance) ? "unknown" : entrance});

        }
    };

    public void setMaxShowCount(int max) {
        this.maxShowCount = max;
    }

    public void setMinIntervalMinutes(int minIntervalMinutes) {
        this.minIntervalMinutes = minIntervalMinutes;
    }

    /**
     * Example with max 5: no stored time gives count 0 and true; a stored time from an earlier day
     * resets the stored count to 0 and returns true; the same day with a stored count of 5 returns
     * false.
     */
    public boolean canShow() {
        if (VipChecker.hasVipAccess()) {
            return false;
        }

        SettingsStore store = SettingsStore.getInstance();
        long currTime = System.currentTimeMillis();
        long prevTime = store.getLong(prevShowTimeKey + adPosition, 0);
        if (prevTime == 0) {
            showCount = 0;
            if (debug) {
                LogHelper.debug("FullScreen", "first show " + adPosition);
            }
        } else if (!TimeUtils.isSameDay(currTime, prevTime)) {//下个自然天
            store.put(showCountKey + adPosition, 0);
            showCount = 0;
            if (debug) {
                LogHelper.debug("FullScreen", "new day for " + adPosition);
            }
        } else {
            showCount = store.getInt(showCountKey + adPosition, 0);
            if (debug) {
                LogHelper.debug("FullScreen", adPosition + " already show ad times:" + showCount);
            }
        }

        if (showCount >= maxShowCount) {
            if (debug) {
                LogHelper.debug("FullScreen", "the maximum number of times for " + adPosition);
            }
            return false;
        }

        return true;
    }

    public void load(Activity activity) {
        // Skips a request while a loaded ad is still waiting in the queue.
        if (adLoader.hasAd()) {
            if (debug) {
                LogHelper.debug("FullScreen", "has ad");
            }
            return;
        }
        if (TextUtils.isEmpty(adUnitId)) {
            return;
        }

        if (loading) {
            if (debug) {
                LogHelper.debug("FullScreen", "ad loading...");
            }
        } else {
            loading = true;
            final AdManager.AdRequestBuilder requestBuilder = new AdManager.AdRequestBuilder();
            requestBuilder.setPlacement(adPosition).addAllPlatforms(activity);

            // The listener is attached before prepareRequest so load and failure events clear
            // loading.
            adLoader.setListener(listener);
            adLoader.prepareRequest(requestBuilder);
        }
    }

    /**
     * Checks run in order: VIP, global one-minute gap, per-position gap, then a queued ad that
     * AdManager still reports as available. Any failed check returns false with no state changed.
     */
    public boolean show(DelayedAction callback, String entrance) {
        if (VipChecker.hasVipAccess()) {
            return false;
        }

        SettingsStore store = SettingsStore.getInstance();

        final long currTime = System.currentTimeMillis();

        final long allPrevTime = store.getLong("ALL_AD_DAILY_SHOW_AD_PREV_TIME", 0);
        long allIntervalTime = currTime - allPrevTime;
        // Example: if the last show at any position was 40 s ago, 40000 < 60000 and the show is
        // refused.
        if (allIntervalTime < 1 * 60 * 1000) {//all 1分钟间隔
            if (debug) {
                LogHelper.debug("FullScreen", adPosition + " show ad but 1 min interval...");
            }
            return false;
        }

        final long prevTime = store.getLong(prevShowTimeKey + adPosition, 0);
        final long intervalTime = currTime - prevTime;
        // With minIntervalMinutes 2 the threshold is 120000 ms; a stored time of 0 gives a huge
        // interval and passes.
        if (intervalTime < 60 * 1000L * minIntervalMinutes) {//N分钟间隔
            if (debug) {
                LogHelper.debug("FullScreen", adPosition + " show ad but " + minIntervalMinutes + " min interval...");
            }
            return false;
        }

        String cacheKey = "";
        boolean adAvailable = false;
        if (adLoader.hasAd()) {
            // pollAd removes the key even when the ad proves unavailable, so that key is dropped
            // rather than tried again.
            cacheKey = adLoader.pollAd();
            if (AdManager.getInstance().isAdAvailable(cacheKey)) {
                adAvailable = true;
            }
        }

        if (!adAvailable) {
            return false;
        }

        Object ad = AdManager.getInstance().getAd(cacheKey);
        if (ad == null) {
            return false;
        }

        if (debug) {
            LogHelper.debug("FullScreen", adPosition + " show ad");
        }

        // Attached again because resetLoading may have cleared the loader's listener through
        // destroy since the last load.
        adLoader.setListener(listener);

        pendingCallback = callback;
        this.entrance = entrance;
        AdIntentHelper.AdIntentLauncher adIntentLauncher = new AdIntentHelper.AdIntentLauncher(AppContext.getAppContext(), activityClass);
        Intent intent = adIntentLauncher.getIntent();
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            // Integer values are passed as int extras; anything else goes through String.valueOf,
            // so a null value arrives as the string "null".
            if (value instanceof Integer) {
                intent.putExtra(key, (int) value);
            } else {
                intent.putExtra(key, String.valueOf(value));
            }
        }
        extras.clear();

        adIntentLauncher.setFromAdOwner(false).setKey(cacheKey).setLayoutId(layoutId).setDefaultResId(R.drawable.default_image);
        // Only the default style limits the cover height, to 200 dp converted to pixels.
        if (layoutId == R.layout.commercialize_ad_style_5) {
            adIntentLauncher.setLimitAdHeight(true).setAdCoverMaxHeight(DensityUtil.dpToPx(200f));
        }
        boolean success = adIntentLauncher.start(ad);
        // On failure the callback is forgotten and not run here; the helper's caller falls back
        // through the false return.
        if (!success) {
            pendingCallback = null;
            this.entrance = null;
        } else {
            shown = true;
            store.put(showCountKey + adPosition, showCount + 1);
            store.put(prevShowTimeKey + adPosition, currTime);
            int allShowAdCount = store.getInt("ALL_AD_SHOW_AD_COUNT");
            // The global count goes up by one if the previous global show was on the same day,
            // otherwise it restarts at 1; for example 3 earlier today gives 4, while yesterday
            // gives 1.
            if (TimeUtils.isSameDay(allPrevTime, currTime)) {
                allShowAdCount = allShowAdCount + 1;
                store.put("ALL_AD_SHOW_AD_COUNT", allShowAdCount);
            } else {
                allShowAdCount = 1;
                store.put("ALL_AD_SHOW_AD_COUNT", allShowAdCount);
            }
            store.put("ALL_AD_DAILY_SHOW_AD_PREV_TIME", currTime);
        }

        return success;
    }

    private void onCountChanged(int count) {
    }

    /**
     * Called on close and on release; while an ad is on screen it does nothing, so the listener
     * that handles the close is kept.
     */
    public void resetLoading() {
        if (!shown) {//如果上次请求没展示
            loading = false;
            adLoader.destroy();
        }
    }
}
