/*
 * Runnable that shows an interstitial when run. Any exception thrown by show is printed and
 * reported to the RewardedPlatform through onShowFailed.
 */
package com.dravelor.recorder.ads2;

import com.google.android.gms.ads.InterstitialAd;

class InterstitialShowTask implements Runnable{
    final RewardedPlatform callback;
    final InterstitialAd ad;
    InterstitialShowTask(RewardedPlatform callback, InterstitialAd ad) {
        this.callback = callback;
        this.ad = ad;
    }

    @Override
    public void run() {
        try {
            ad.show();
        } catch (Exception e) {
            e.printStackTrace();
            callback.onShowFailed();
        }
    }
}
