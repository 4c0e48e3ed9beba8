// Stand-in for Google Mobile Ads' InterstitialAd (the ads SDK is not on the class path). loadAd
// always ends in onAdFailedToLoad(ERROR_CODE_NO_FILL) on the main thread, so isLoaded() stays
// false and show() has nothing to show.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public final class InterstitialAd implements AdLoadFailure.ListenerSource {

    private final Context context;
    private AdListener adListener;
    private String adUnitId;
    private boolean loading;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String unitId) {
        this.adUnitId = unitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.adListener = listener;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void loadAd(AdRequest request) {
        loading = true;
        AdLoadFailure.post(this);
    }

    public boolean isLoaded() {
        return false;
    }

    public boolean isLoading() {
        return loading;
    }

    public void show() {
        Log.w("InterstitialAd", "The interstitial wasn't loaded yet.");
    }

    @Override
    public AdListener currentListener() {
        return adListener;
    }

    @Override
    public void onLoadFinished() {
        loading = false;
    }
}
