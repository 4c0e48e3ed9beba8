/*
 * Forwards interstitial ad events to an InterstitialCallback. Load failures become a message
 * through AdErrorMessages, leaving the app counts as a click, and impressions are reported. The
 * remaining overridden events do nothing.
 */
package com.dravelor.recorder.ads2;

import com.google.android.gms.ads.AdListener;

class InterstitialAdListener extends AdListener{
    final InterstitialCallback owner;

    InterstitialAdListener(InterstitialCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onAdClosed() {

    }

    @Override
    public void onAdFailedToLoad(int i) {
        owner.onLoadError(AdErrorMessages.errorMessage(i));
    }

    @Override
    public void onAdOpened() {

    }

    @Override
    public void onAdLeftApplication() {
        owner.click();
    }

    @Override
    public void onAdLoaded() {

    }

    @Override
    public void onAdClicked() {

    }

    @Override
    public void onAdImpression() {
        owner.impression();
    }

}
