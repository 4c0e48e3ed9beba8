/*
 * Wraps prefetch requests for one ad placement through AdManager and keeps a queue of cache keys
 * for ads that have finished loading. prepareRequest fills in the request builder, attaches a new
 * LoaderCallback tagged with the builder's cache key, and starts the load. The callback's events
 * add keys to the queue, send scene stats built from logParams, and pass events on to the
 * AdListener2, mostly through ThreadPool.post. Callers use hasAd and pollAd to take keys oldest
 * first. destroy releases every queued ad in AdManager and detaches the listener, all under
 * queueLock.
 */
package com.dravelor.recorder.interstitial;

import com.ox.component.utils.thread.ThreadPool;
import com.dravelor.recorder.adloader.AdCompleteListener;
import com.dravelor.recorder.ads.AdManager;
import com.dravelor.recorder.app.AppContext;
import com.dravelor.recorder.tracker.SceneStats;
import com.dravelor.recorder.display.AppConfig;
import com.dravelor.recorder.logging.GatedLogger;
import com.dravelor.recorder.thirdparty.SimpleAdListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 广告加载封装
 */

public class AdLoader {
    private final String logTag = AdLoader.class.getName();

    /**
     * Read from callback threads; destroy can set it to null at any time, which is why each posted
     * runnable checks it again before use.
     */
    private AdListener2 listener;

    /**
     * Every method is an empty default, so a subclass overrides only the events it needs.
     */
    public static abstract class AdListener2 {
        public void onAdLoaded(String placement) {}

        public void onAdFailed(String message) {}

        public void onAdClicked(String placement) {}

        public void onAdImpression(String placement) {}

        public void onAdClosed(String placement) {}

    }

    /**
     * One instance per request, holding that request's cache key in placement; it maps each
     * SimpleAdListener event onto an AdListener2 call plus a scene stat.
     */
    public class LoaderCallback extends SimpleAdListener {
        String placement;

        /**
         * Must be set before the request is started, because every event handler reads placement
         * when it fires.
         */
        public void setPlacement(String placement) {
            this.placement = placement;
        }

        @Override
        public void onRequest(AdCompleteListener param) {
            // Copies logParams so the pairs added for this event do not pile up in the shared
            // list.
            final List<String> params = new ArrayList<String>(logParams);
            params.addAll(Arrays.asList(new String[]{"uid", userId, "state", String.valueOf(true), "adsource", null}));
            // The event name is the prefix plus a suffix; for a prefix "home" this sends
            // "home_request".
            SceneStats.sendScene(eventPrefix + "_request", params.toArray(new String[params.size()]));
        }

        @Override
        public void onPrepare(AdCompleteListener param) {
            // Captured in a final local so the posted runnable uses the key as it was when the
            // event fired.
            final String placement = this.placement;
            // The outer check avoids posting at all when nobody listens; the inner check covers
            // destroy clearing the listener before the runnable runs.
            if (listener != null) {
                ThreadPool.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onAdClosed(placement);
                        }
                    }
                });
            }
        }

        @Override
        public void onAllFailed(AdCompleteListener ad, String errorCode) {
            // Unlike the other events, failure reaches the listener directly on the calling thread
            // instead of through ThreadPool.post.
            if (listener != null) {
                listener.onAdFailed(errorCode);
            }
            if (AppConfig.isDebug()) {
                GatedLogger.debug(logTag, placementId + " onError:" + errorCode);
            }

            // Sent as the fixed event "trigger_fail" with the prefix and error code as arguments,
            // not as a prefixed event name.
            SceneStats.sendScene("trigger_fail", eventPrefix, errorCode);
        }

        @Override
        public void onAdStarted(AdCompleteListener ad) {
            final String placement = this.placement;

            if (AppConfig.isDebug()) {
                GatedLogger.debug(logTag, placementId + " onAdLoaded:" + placement);
            }

            // Added under queueLock so hasAd, pollAd and destroy never see the queue halfway
            // through a change.
            synchronized (queueLock) {
                adQueue.add(placement);
            }

            if (listener != null) {
                ThreadPool.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onAdLoaded(placement);
                        }
                    }
                });
            }

            // The "adsource" value is the type name AdManager reports for this ad object.
            int adType = AdManager.getAdType(ad);
            List<String> params = new ArrayList<String>(logParams);
            params.addAll(Arrays.asList("uid", userId, "adsource", AdManager.getAdTypeName(adType)));
            SceneStats.sendScene(eventPrefix + "_fill", params.toArray(new String[params.size()]));
        }

        @Override
        public void onAdFailed(AdCompleteListener ad) {
            final String placement = this.placement;
            if (AppConfig.isDebug()) {
                GatedLogger.debug(logTag, placementId + " onAdClicked");
            }

            if (listener != null) {
                ThreadPool.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onAdClicked(placement);
                        }
                    }
                });
            }

            int adType = AdManager.getAdType(ad);
            List<String> params = new ArrayList<String>(logParams);
            params.addAll(Arrays.asList("uid", userId, "adsource", AdManager.getAdTypeName(adType)));
            SceneStats.sendScene(eventPrefix + "_click", params.toArray(new String[params.size()]));
        }

        @Override
        public void onAdReady(AdCompleteListener ad) {
            if (AppConfig.isDebug()) {
                GatedLogger.debug(logTag, placementId + " onLoggingImpression");
            }

            final String placement = this.placement;
            if (listener != null) {
                ThreadPool.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onAdImpression(placement);
                        }
                    }
                });
            }

            int adType = AdManager.getAdType(ad);
            List<String> params = new ArrayList<String>(logParams);
            params.addAll(Arrays.asList("uid", userId, "state", String.valueOf(true), "adsource", AdManager.getAdTypeName(adType)));
            SceneStats.sendScene(eventPrefix + "_show", params.toArray(new String[params.size()]));
        }
    }

    private String placementId;
    private int adType;
    /**
     * Prefix for stat event names; the three-argument constructor sets it to placementId.
     */
    private String eventPrefix;
    /**
     * Never reassigned in this class, so every request uses the same extra key.
     */
    private String slotId = "";
    private String userId;
    private int requestCount = 0;
    private int poolSize = 1;

    /**
     * Holds cache keys in load order; pollAd removes from index 0, so the oldest loaded ad comes
     * out first.
     */
    private List<String> adQueue = new CopyOnWriteArrayList<String>();

    /**
     * Key/value pairs placed in front of every stat event's own pairs.
     */
    private List<String> logParams = new ArrayList<String>();

    final Object queueLock = new Object();

    /**
     * unitId is kept in userId, which is both the builder's unit id and the "uid" value in stats.
     */
    public AdLoader(String placementId, String unitId, int adType, String eventPrefix) {
        this.placementId = placementId;
        this.eventPrefix = eventPrefix;
        this.userId = unitId;
        this.adType = adType;
    }

    public AdLoader(String placementId, String unitId, int adType) {
        this(placementId, unitId, adType, placementId);
    }

    public static AdLoader create(String placementId, String unitId, int adType) {
        return new AdLoader(placementId, unitId, adType);
    }

    public void setPoolSize(int size) {
        this.poolSize = size;
    }

    public void setListener(AdListener2 listener) {
        this.listener = listener;
    }

    /**
     * Sets every builder field before buildCacheKey so the key matches the request, and attaches
     * the listener before loadAd so no early event is lost.
     */
    public void prepareRequest(AdManager.AdRequestBuilder requestBuilder) {
        requestBuilder.setExtraKey(slotId)
                .setAdType(adType)
                .setUnitId(userId).setPrefetch(true);

        final LoaderCallback loaderCallback = new LoaderCallback();
        loaderCallback.setPlacement(requestBuilder.buildCacheKey());

        requestBuilder.setListener(loaderCallback);

        AdManager.getInstance().loadAd(AppContext.getAppContext(), requestBuilder);
    }

    /**
     * Returns the oldest queued key and removes it, or "" when the queue is empty.
     */
    public String pollAd() {
        synchronized (queueLock) {
            if (adQueue.size() > 0) {
                return adQueue.remove(0);
            }
        }

        return "";
    }

    public boolean hasAd() {
        synchronized (queueLock) {
            return !adQueue.isEmpty();
        }
    }

    /**
     * After this, new load events still queue keys but reach no listener until setListener is
     * called again.
     */
    public void destroy() {
        synchronized (queueLock) {
            for (String placement : adQueue) {
                AdManager.getInstance().clearAd(placement);
            }

            this.listener = null;
            adQueue.clear();
        }
    }
}
