/*
 * Lazily created singleton that owns one AdCache. The cache holds loaded ads under their cache
 * keys and the AdRequestBuilder that produced each under "request_" plus that key. loadAd runs a
 * builder's load and then binds the builder to the key it computed. putAd replaces entries and
 * destroys the displaced object. releaseAd and clearAd destroy cached ads and unbind the builder.
 * AdRequestBuilder gathers platform adapters, reuses a valid cached ad when it can, otherwise
 * starts an AdRequestLoader, and reports statistics events.
 */
package com.dravelor.recorder.ads;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.ads.NativeExpressAdView;
import com.dravelor.recorder.adloader.AdLoadListener;
import com.dravelor.recorder.adloader.AdLoader;
import com.dravelor.recorder.ads2.BannerCallback;
import com.dravelor.recorder.ads2.InterstitialCallback;
import com.dravelor.recorder.ads2.NativeAdLoader;
import com.dravelor.recorder.ads2.RewardedPlatform;
import com.dravelor.recorder.display.AppConfig;
import com.dravelor.recorder.platform.ActivityPlatform;
import com.dravelor.recorder.platform.ContextPlatform;
import com.dravelor.recorder.thirdparty.AbstractThirdParty;
import com.umeng.statistics.StatisticsUtils;
import com.common.ui.base.activity.CustomActivity;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

// Responsible for ad caching and loading. 负责广告缓存和加载。
public class AdManager {
    private static AdManager instance=null;
    private AdCache cache;

    public static AdManager getInstance() {
        // The outer check avoids locking once the instance exists; the inner check keeps two
        // racing threads from both constructing one.
        if (instance == null) {
            synchronized (AdManager.class) {
                if (instance == null) {
                    instance = new AdManager();
                }
            }
        }
        return instance;
    }

    private AdManager() {
        this.cache = new AdCache();
    }

    /**
     * Check whether the cache contains a valid ad.
     */
    public boolean isAdAvailable(String key) {
        boolean result = false;

        if (TextUtils.isEmpty(key)) {
            return false;
        }

        if (this.cache.contains(key)) {
            Object json = this.cache.get(key);
            // A cached loader is judged by the ad it has loaded.
            if (json instanceof AdLoader) {
                json = ((AdLoader) json).getLoadedAd();
            }
            // A loader with nothing loaded yet reports unavailable but stays in the cache.
            if (json == null) {
                return false;
            }
            // Checking availability has a side effect: an invalid third-party ad is evicted and
            // destroyed here.
            if (json instanceof AbstractThirdParty && !((AbstractThirdParty) json).isValid()) {
                this.cache.remove(key);
                destroyAd(json);
            } else {
                result = true;
            }
        }

        return result;
    }

    private String buildRequestKey(String key) {
        // For example, key "home_u1_2" maps to "request_home_u1_2".
        return AdRequestBuilder.REQUEST_KEY_PREFIX + key;
    }

    /**
     * Load ads using the builder.
     * 使用构建器加载广告。
     */
    public String loadAd(Context context, AdRequestBuilder builder) {
        // load must run first because it computes the cache key. If the unit id is empty, loadUnit
        // returns before setting it, so the key may be null or left from an earlier load.
        builder.load(context);
        String key = builder.getCacheKey();
        bindRequest(key, builder);
        return key;
    }

    /**
     * Destroy ads, releasing the loader and unregistering the ad.
     * 销毁广告，释放加载器并注销广告。
     */
    public void destroyAd(Object ad) {
        if (ad == null) {
            return;
        }
        // The loaded ad is taken from the loader before the loader is released, then destroyed
        // below.
        if (ad instanceof AdLoader) {
            AdLoader loader = (AdLoader) ad;
            ad = loader.getLoadedAd();
            loader.release();
        }

        // A third-party ad has its view unregistered before it is destroyed; objects of other
        // types are left alone.
        if (ad instanceof AbstractThirdParty) {
            AbstractThirdParty info = (AbstractThirdParty) ad;
            info.unregisterView();
            info.destroy();

        } else if (ad instanceof NativeExpressAdView) {
            ((NativeExpressAdView) ad).destroy();
        }
    }

    /**
     * Replaces the builder bound to a cache key. A different old builder loses its listener, so
     * AdListenerAdapter stops forwarding its late events. Passing null only unbinds, and rebinding
     * the same builder does nothing.
     */
    private void bindRequest(String key, AdRequestBuilder builder) {
        if (!TextUtils.isEmpty(key)) {
            String requestKey = buildRequestKey(key);

            Object request = this.cache.get(requestKey);
            if (builder != request) {
                this.cache.remove(requestKey);
                if (request != null && (request instanceof AdRequestBuilder)) {
                    ((AdRequestBuilder) request).setListener(null);
                }
                if (builder != null) {
                    putAd(requestKey, builder);
                }
            }
        }
    }

    public void clearAd(String key) {
        releaseAd(key, true);
    }

    public void releaseAd(String key, boolean checkImpressed) {
        if (!TextUtils.isEmpty(key)) {
            boolean clearAd;

            Object object = this.cache.get(key);

            // Clears when checking is off, the entry is not a third-party ad (including null or a
            // loader), or it was already impressed or is invalid. Only a valid, not-yet-impressed
            // third-party ad survives releaseAd(key, true).
            if (!checkImpressed || !(object instanceof AbstractThirdParty) || ((AbstractThirdParty) object).isImpressed() || !((AbstractThirdParty) object).isValid()) {
                clearAd = true;
            } else {
                clearAd = false;
            }

            if (clearAd) {
                object = this.cache.remove(key);
                destroyAd(object);
            }

            // The request binding is dropped even when the ad itself was kept.
            bindRequest(key, null);
        }
    }

    /**
     * Put the ad into the cache.
     */
    public void putAd(String key, Object ad) {
        if (!(TextUtils.isEmpty(key) || ad == null)) {
            // Removing first returns the old entry so it can be destroyed; putting the same object
            // again does not destroy it. An empty key or null ad is ignored without error.
            Object destroy = this.cache.remove(key);
            if (destroy != null && destroy != ad) {
                destroyAd(destroy);
            }
            this.cache.put(key, ad);
        }
    }

    public Object getAd(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        return this.cache.get(key);
    }

    /**
     * Returns the platform priority of a third-party ad, directly or through a loader. It returns
     * 0 for null, for a loader with nothing loaded, or for any other type.
     */
    public static int getAdType(Object ad) {
        if (ad == null) {
            return 0;
        }
        if (ad instanceof AbstractThirdParty) {
            return ((AbstractThirdParty) ad).getPriority();
        }
        if (ad instanceof AdLoader) {
            ad = ((AdLoader) ad).getLoadedAd();
        }
        if (ad == null) {
            return 0;
        }
        if (ad instanceof AbstractThirdParty) {
            return ((AbstractThirdParty) ad).getPriority();
        }
        return 0;
    }

    @Deprecated
    public static String getAdTypeName(int type) {
        String result="unknown";
        // Codes without a case give "unknown".
        switch (type){
            case 10:
                result="fb_ban";
                break;
            case 11:
                result="fb_ins";
                break;
            case 12:
                result="fb_native";
                break;
            case 20:
                result="am_ban";
                break;
            case 21:
                result="am_ins";
                break;
            case 22:
                result="am_native";
                break;
            case 23:
                result="am_adnative";
                break;
            case 30:
                result="mop_ban";
                break;
            case 31:
                result="mop_ins";
                break;
            case 32:
                result="mop_native";
                break;
            case 50:
                result="alv_ban";
                break;
            case 51:
                result="alv_ins";
                break;
            case 52:
                result="alv_native";
                break;
        }

        return  result;
    }



    @SuppressLint("DefaultLocale")
    public static String buildAdKey(int priority, String unitId, String placement, String extraKey) {
        // For example, priority 12, unit "u", placement "p" and extra "x" give "12_u_p_x"; a null
        // string argument formats as "null". The field order differs from buildCacheKey, so the
        // two keys never coincide in form.
        String result= String.format("%d_%s_%s_%s", priority, unitId, placement, extraKey);

        return result;
    }

    static void reportAdEvent(String unitId,String event){

        // The statistics label joins the unit id and event, for example "u1_fill".
        StatisticsUtils.statisics("ad", "source", new String[]{"entrance",unitId+"_"+event});

    }

    public static class AdRequestBuilder {
        private static final String REQUEST_KEY_PREFIX = "request_";
        private boolean consumed = false;
        int adType = -1;
        String unitId;
        String placement = "";
        String extraKey = "";
        String cacheKey;
        private boolean cacheDisabled = false;
        private boolean showingCached = false;
        /**
         * 2.cache on fill, which means whether to cache the content after loading it successfully
         * 填充缓存，即成功加载内容后是否对其进行缓存
         */
        boolean cacheOnFill = true;

        /**
         * 3.whether to enable the batmob platforms before loading
         * 加载前是否启用batmob平台
         */
        private boolean prefetch = false;

        /**
         * 4.Mapping of platform keys to ad platforms
         * 平台key和广告平台的映射
         */
        Map<String, AbstractThirdParty> platformAds = new HashMap<>(12);


        AdLoadListener listener;
        // 0 idle or failed, 1 loading, 2 filled, 3 shown, 4 clicked, 5 prepared
        int loadState = 0;

        public AdRequestBuilder setAdType(int adType) {
            this.adType = adType;
            return this;
        }

        public AdRequestBuilder setPlacement(String placement) {
            this.placement = placement;
            return this;
        }

        /**
         * 1.pre download
         * 1.预先下载
         */
        public AdRequestBuilder setPrefetch(boolean prefetch) {
            this.prefetch = prefetch;
            return this;
        }

        /**
         * 2.Load all supported advertising platforms
         * 2.加载所有支持的广告平台
         */
        public AdRequestBuilder addAllPlatforms(Activity activity) {
            // The later puts replace earlier ones whenever two adapters share a key.
            addInterstitialPlatform(activity);
            addRewardedPlatform(activity);
            addBannerAndNativePlatforms(activity);
            addActivityPlatform(activity);
            addContextPlatform(activity);
            return this;
        }

        /**
         * 3.Register ActivityPlatform
         * 3.注册ActivityPlatform
         */
        public AdRequestBuilder addActivityPlatform(Activity activity) {
            ActivityPlatform callback = new ActivityPlatform(activity);
            platformAds.put(callback.getKey(), callback);
            return this;
        }

        /**
         * 4.Register ContextPlatform, using the current activity unless the incoming context is an Activity.
         * 4.注册ContextPlatform，除非传入的上下文是Activity，否则使用当前Activity。
         */
        public AdRequestBuilder addContextPlatform(Context context) {
            Activity activity;
            if (context instanceof Activity) {
                activity = (Activity) context;
            } else {
                // A non-Activity context falls back to whatever CustomActivity reports as current.
                activity = CustomActivity.getCurrentActivity();
            }
            ContextPlatform callback = new ContextPlatform(activity);
            platformAds.put(callback.getKey(), callback);
            return this;
        }

        /**
         * 5.Register Interstitial
         * 5.注册全屏广告
         */
        public AdRequestBuilder addInterstitialPlatform(Context context) {
            BannerCallback callback = new BannerCallback(context);
            platformAds.put(callback.getKey(), callback);
            return this;
        }

        /**
         * 6.Register RewardedAd
         * 6.注册RewardedAd
         */
        public AdRequestBuilder addRewardedPlatform(Context context) {
            RewardedPlatform rewardedPlatform = new RewardedPlatform(context);
            platformAds.put(rewardedPlatform.getKey(), rewardedPlatform);
            return this;
        }

        /**
         * 7.Register Banner,Native platform
         * 7.注册横幅广告、原生广告组
         */
        public AdRequestBuilder addBannerAndNativePlatforms(Context context) {
            NativeAdLoader nativeLoader = new NativeAdLoader(context);

            platformAds.put(nativeLoader.getKey(), nativeLoader);

            InterstitialCallback interCallback = new InterstitialCallback(context);
            platformAds.put(interCallback.getKey(), interCallback);

            return this;
        }

        private void applyPrefetch() {
            // Only platforms registered under these three keys are enabled, and missing keys are
            // skipped. When prefetch is false nothing is changed, so no platform is disabled here.
            if (prefetch) {
                String[] prefetchKeys = new String[]{"bat_ban", "bat_ins", "bat_sdk"};
                for (String key : prefetchKeys) {
                    AbstractThirdParty ad = platformAds.get(key);
                    if (null != ad) {
                        ad.setEnabled(prefetch);
                    }
                }
            }
        }

        //广告单元ID
        public AdRequestBuilder setUnitId(String unitId) {
            this.unitId = unitId;
            return this;
        }

        public AdRequestBuilder setListener(AdLoadListener listener) {
            this.listener = listener;
            return this;
        }

        //返回一个获取缓存的Key
        public String getCacheKey() {
            return this.cacheKey;
        }

        //缓存关键字
        public AdRequestBuilder setExtraKey(String extraKey) {
            this.extraKey = extraKey;
            return this;
        }

        //加载
        public void load(Context context) {
            loadUnit(context, unitId);
        }

        //根据广告单元加载
        public void loadUnit(Context context, String unitId) {
            // With an empty unit id, debug builds throw. Other builds report onAllFailed with a
            // null dispatcher and leave loadState and cacheKey untouched.
            if (TextUtils.isEmpty(unitId)) {
                if (AppConfig.isDebug()) {
                    throw new IllegalArgumentException("unit id is null");
                }
                if (listener != null) {
                    listener.onAllFailed(null, "unit id is null");
                }
                return;
            }
            // Marked loading before the cache check, so a cached hit still passes through state 1.
            loadState = 1;

            this.unitId = unitId;
            // The key is recomputed on every load, so later changes to placement, type or extra
            // key lead to a different cache entry.
            cacheKey = buildCacheKey();
            final AdListenerAdapter listenerAdapter = new AdListenerAdapter(this);

            if (!cacheDisabled) {
                AdManager manager = AdManager.getInstance();
                Object ad = manager.getAd(cacheKey);
                if (ad != null) {
                    // A valid cached ad is reused: it gets a fresh adapter through onFill. When a
                    // listener is set it is told onAdStarted, and loading stops.
                    if (ad instanceof AbstractThirdParty && ((AbstractThirdParty) ad).isValid()) {
                        //如果缓存非空,且缓存的AD广告还是有效的
                        this.showingCached = true;
                        ((AbstractThirdParty) ad).onFill(listenerAdapter);
                        if (listener != null) {
                            //回调到AdListener，加载成功
                            listener.onAdStarted((AbstractThirdParty) ad);
                            return;
                        }
                    }
                    // Any cached entry not returned above is removed and destroyed, since
                    // checkImpressed false forces clearing, and the request binding is dropped.
                    manager.releaseAd(cacheKey, false);
                }
            }

            final AdRequestLoader loader = new AdRequestLoader();
            loader.setListener(listenerAdapter);
            loader.setPlacementId(placement);
            loader.setCacheKey(cacheKey);

            // With no platforms registered, the prefetch step is skipped and the loader gets no
            // platform array.
            if (platformAds.size() > 0) {
                applyPrefetch();
                // Platforms come from HashMap.values(), so their order in the array is not
                // defined.
                loader.setPlatforms(platformAds.values().toArray(new AbstractThirdParty[0]));
            }
            // After load starts, a "request" statistics event is sent for the unit.
            loader.load(this.unitId);
            //上报，UM埋点统计
            reportAdEvent(this.unitId,"request");
        }

        public String buildCacheKey() {
            // Locale.ENGLISH keeps digits ASCII. For example, placement "home", unit "u1" and type
            // -1 give "home_u1_-1", or "home_u1_-1_x" with extra key "x".
            String result=String.format(Locale.ENGLISH, "%s_%s_%d", placement, unitId, adType);
            if (!TextUtils.isEmpty(extraKey)) {
                result=result+"_"+extraKey;
            }
            return result;
        }
    }



}
