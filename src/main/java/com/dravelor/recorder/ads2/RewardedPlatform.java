package com.dravelor.recorder.ads2;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.dravelor.recorder.thirdparty.AbstractThirdParty;
import com.dravelor.recorder.thirdparty.Callback;

/**
 * AdMob full-screen platform: loads an InterstitialAd, and shows it when run as a Callback.
 */
public class RewardedPlatform extends AbstractThirdParty implements Callback {
    private Context context;

    public RewardedPlatform(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    protected void onShow() {
        if (!isAllowed()) {
            onLoadError("some ad no switch");
            return;
        }
        final InterstitialAd interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(unitId);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                onFill(interstitialAd);
            }

            @Override
            public void onAdFailedToLoad(int i) {
                onLoadError(AdErrorMessages.errorMessage(i));
            }

            @Override
            public void onAdOpened() {
                impression();
            }

            @Override
            public void onAdLeftApplication() {
                click();
            }

            @Override
            public void onAdClosed() {
                close();
            }
        });
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Shows the loaded interstitial on the main thread; without one, the show fails.
     */
    @Override
    public void run() {
        if (adObject instanceof InterstitialAd) {
            runOnMainThread(new InterstitialShowTask(this, (InterstitialAd) adObject));
        } else {
            onShowFailed();
        }
    }

    /**
     * A show that failed is reported and ends like a close, so the waiting page goes on.
     */
    void onShowFailed() {
        reportError(unitId, "show failed");
        close();
    }

    @Override
    protected void destroyAd(Object ad) {
        if (ad instanceof InterstitialAd) {
            ((InterstitialAd) ad).setAdListener(null);
        }
    }

    @Override
    public String getUnitId() {
        return "am_ins";
    }

    @Override
    public int getPriority() {
        return 21;
    }
}
