/*
 * Relays banner ad events to a BannerCallback. Closing becomes close and leaving the app becomes
 * click. A failed load tears the view down and reports a message from AdErrorMessages. The first
 * successful load detaches the view from any parent before handing it over.
 */
package com.dravelor.recorder.ads2;

import android.view.ViewGroup;
import android.view.ViewParent;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

class BannerAdListener extends AdListener{

    final BannerCallback callback;
    final AdView adView;
    /**
     * Guards onAdLoaded so the callback receives the view once, even if the ad fires the loaded
     * event again.
     */
    private boolean loaded = false;

    BannerAdListener(BannerCallback callback, AdView adView) {
        this.callback = callback;
        this.adView = adView;
    }

    @Override
    public void onAdClosed() {
        callback.close();
    }

    @Override
    public void onAdFailedToLoad(int i) {
        // The listener is cleared before destroy so events from this dead view no longer reach
        // this object.
        if (adView != null) {
            adView.setAdListener(null);
            adView.destroy();
        }
        callback.onLoadError(AdErrorMessages.errorMessage(i));
    }

    @Override
    public void onAdLeftApplication() {
        callback.click();
    }

    @Override
    public void onAdOpened() {

    }

    @Override
    public void onAdLoaded() {
        if (!loaded) {
            loaded = true;
            // An Android view that already has a parent cannot be added to another container, so
            // it is removed here before the callback places it.
            ViewParent parent = adView.getParent();
            if (parent != null && (parent instanceof ViewGroup)) {
                ((ViewGroup) parent).removeView(adView);
            }
            callback.onAdLoaded(adView);
        }
    }
}
