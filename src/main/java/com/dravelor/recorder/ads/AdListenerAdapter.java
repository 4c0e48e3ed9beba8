/*
 * Sits between an ad load and the AdRequestBuilder that started it. Each event callback updates
 * the builder's loadState, forwards the event to the builder's listener when one is set, and for
 * fill, ready and failure sends a statistics event. On fill it can also cache the dispatcher under
 * the builder's cacheKey. Request and prepare events reach only listeners that are
 * SimpleAdListener subtypes.
 */
package com.dravelor.recorder.ads;

import com.dravelor.recorder.adloader.AdCompleteListener;
import com.dravelor.recorder.adloader.AdLoader;
import com.dravelor.recorder.thirdparty.Callback;
import com.dravelor.recorder.thirdparty.SimpleAdListener;

class AdListenerAdapter extends SimpleAdListener {
    final AdManager.AdRequestBuilder owner;

    AdListenerAdapter(AdManager.AdRequestBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void onRequest(AdCompleteListener dispatcher) {
        if (owner.listener != null && (owner.listener instanceof SimpleAdListener)) {
            ((SimpleAdListener) owner.listener).onRequest(dispatcher);
        }
    }

    @Override
    public void onPrepare(AdCompleteListener dispatcher) {
        if (owner.listener != null && (owner.listener instanceof SimpleAdListener)) {
            ((SimpleAdListener) owner.listener).onPrepare(dispatcher);
        }
        // The loader is judged by the ad it loaded; for a Callback ad, AdManager.destroyAd
        // releases the loader.
        Object ad = dispatcher;
        if (dispatcher instanceof AdLoader) {
            ad = ((AdLoader) dispatcher).getLoadedAd();
        }
        if (null != ad) {
            if (ad instanceof Callback) {
                AdManager.getInstance().destroyAd(dispatcher);
            }
        }
        // State 5 is set even when the loader was just destroyed above.
        this.owner.loadState = 5;
    }

    @Override
    public void onAllFailed(AdCompleteListener dispatcher, String message) {
        this.owner.loadState = 0;
        if (this.owner.listener != null) {
            this.owner.listener.onAllFailed(dispatcher, message);
        }
    }

    @Override
    public void onAdStarted(AdCompleteListener dispatcher) {
        if (this.owner.cacheOnFill) {
            // putAd destroys any different object that was cached under the same key before
            // storing this one.
            AdManager.getInstance().putAd(this.owner.cacheKey, dispatcher);
        }
        this.owner.loadState = 2;
        if (this.owner.listener != null) {
            this.owner.listener.onAdStarted(dispatcher);
        }
        AdManager.reportAdEvent(owner.unitId,"fill");
    }

    @Override
    public void onAdFailed(AdCompleteListener dispatcher) {
        if (this.owner.listener != null) {
            this.owner.listener.onAdFailed(dispatcher);
        }
        AdManager.reportAdEvent(owner.unitId,"click");
        this.owner.loadState = 4;
    }

    @Override
    public void onAdReady(AdCompleteListener dispatcher) {
        this.owner.loadState = 3;
        // The show is counted under the builder's type, unit, placement and extra key before the
        // listener hears of it.
        ShowCountStore.getInstance().recordShow(this.owner.adType, this.owner.unitId, this.owner.placement, this.owner.extraKey);
        if (this.owner.listener != null) {
            this.owner.listener.onAdReady(dispatcher);
        }
        AdManager.reportAdEvent(owner.unitId,"show");
    }
}
