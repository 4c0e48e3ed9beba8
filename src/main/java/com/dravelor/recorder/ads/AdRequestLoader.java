/*
 * Configured through chained setters, then load(unitId) creates a new AdLoader on the application
 * context. It registers an FbCloseCallback unit and every configured platform on that loader, with
 * each platform wired to the loader and the listener, given the placement, and using the cache key
 * as its source. It then attaches a ForwardingAdListener and starts loading. Every load call
 * builds its own loader.
 */
package com.dravelor.recorder.ads;

import android.content.Context;
import android.text.TextUtils;

import com.dravelor.recorder.app.AppContext;
import com.dravelor.recorder.adloader.AdLoader;
import com.dravelor.recorder.thirdparty.AbstractThirdParty;
import com.dravelor.recorder.thirdparty.SimpleAdListener;

/**
 * 广告请求类。
 * 遍历支持的第三方广告SDK。并与之关联。
 */
public class AdRequestLoader {


    private String cacheKey;

    private AbstractThirdParty[] platforms;
    private String placementId;
    SimpleAdListener listener;

    private boolean closeHandlerSet = false;

    public AdRequestLoader setPlacementId(String placementId) {
        this.placementId = placementId;
        return this;
    }

    public AdRequestLoader setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
        return this;
    }

    public AdRequestLoader setPlatforms(AbstractThirdParty[] platforms) {
        this.platforms = platforms;
        return this;
    }

    public AdRequestLoader setListener(SimpleAdListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * 广告加载方法。
     */
    public void load(String unitId) {

        // Unlike AdRequestBuilder.loadUnit, an empty unit id always throws here.
        if (TextUtils.isEmpty(unitId)) {
            throw new IllegalArgumentException("unit id is null");
        }

        Context context = AppContext.getAppContext();

        AdLoader loader = new AdLoader(context, unitId);

        ForwardingAdListener adListener = new ForwardingAdListener(this);

        if (!closeHandlerSet) {
            loader.registerAd(new FbCloseCallback(this, loader));
        }

        if (platforms != null) {
            for (AbstractThirdParty sdk : this.platforms) {
                // Each platform is wired and configured before the array is registered and before
                // loading starts.
                sdk.setAdListeners(loader, this.listener, loader);
                sdk.setPlacement(this.placementId);
                sdk.setSource(this.cacheKey);
            }
            loader.registerAds(platforms);
        }

        // The forwarding listener is attached before startLoading is called.
        loader.setAdListener(adListener);

        loader.startLoading();
    }
}
