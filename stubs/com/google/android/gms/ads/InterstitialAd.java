// Stand-in for Google Mobile Ads' InterstitialAd (the ads SDK is not on the class path). loadAd
// always ends in onAdFailedToLoad(ERROR_CODE_NO_FILL) on the main thread, so show() has nothing
// to show.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public final class InterstitialAd implements AdLoadFailure.ListenerSource {

    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String unitId) {
    }

    public void setAdListener(AdListener listener) {
        this.adListener = listener;
    }

    /**
     * Skips the real class's check that an ad unit ID was set.
     */
    public void loadAd(AdRequest request) {
        AdLoadFailure.post(this);
    }

    public void show() {
        Log.w("InterstitialAd", "The interstitial wasn't loaded yet.");
    }

    @Override
    public AdListener currentListener() {
        return adListener;
    }
}
