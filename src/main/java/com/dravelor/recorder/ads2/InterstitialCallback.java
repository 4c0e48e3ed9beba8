package com.dravelor.recorder.ads2;

import android.content.Context;

import com.dravelor.recorder.thirdparty.AbstractThirdParty;

/**
 * AdMob native platform whose events arrive through InterstitialAdListener (load errors, clicks,
 * impressions). The ads stand-in has no native ad loader, so a request ends at once in a no-fill
 * error.
 */
public class InterstitialCallback extends AbstractThirdParty {
    public InterstitialCallback(Context context) {
    }

    @Override
    protected void onShow() {
        if (!isAllowed()) {
            onLoadError("some ad no switch");
            return;
        }
        onLoadError("no fill");
    }

    @Override
    protected void destroyAd(Object ad) {
    }

    @Override
    public String getUnitId() {
        return "am_adnative";
    }

    @Override
    public int getPriority() {
        return 23;
    }
}
