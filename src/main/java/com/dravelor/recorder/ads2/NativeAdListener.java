package com.dravelor.recorder.ads2;

import android.view.ViewGroup;
import android.view.ViewParent;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.NativeExpressAdView;

/**
 * Relays a NativeExpressAdView's events to its NativeAdLoader: the first load becomes the fill,
 * leaving the app counts as a click and closing as a close.
 */
class NativeAdListener extends AdListener {
    final NativeAdLoader loader;
    final NativeExpressAdView adView;
    private boolean loaded = false;

    NativeAdListener(NativeAdLoader loader, NativeExpressAdView adView) {
        this.loader = loader;
        this.adView = adView;
    }

    @Override
    public void onAdClosed() {
        loader.close();
    }

    @Override
    public void onAdFailedToLoad(int i) {
        if (adView != null) {
            adView.setAdListener(null);
            adView.destroy();
        }
        loader.onLoadError(AdErrorMessages.errorMessage(i));
    }

    @Override
    public void onAdLeftApplication() {
        loader.click();
    }

    @Override
    public void onAdLoaded() {
        if (!loaded) {
            loaded = true;
            ViewParent parent = adView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(adView);
            }
            loader.onFill(adView);
        }
    }
}
