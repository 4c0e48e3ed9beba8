package com.dravelor.recorder.ads2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.dravelor.recorder.thirdparty.AbstractThirdParty;
import com.dravelor.recorder.thirdparty.ViewProvider;

import java.util.List;

/**
 * AdMob banner platform: loads one standard banner AdView per request, and hands the loaded view
 * out through getView.
 */
public class BannerCallback extends AbstractThirdParty implements ViewProvider {
    private Context context;

    public BannerCallback(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    protected void onShow() {
        if (!isAllowed()) {
            onLoadError("some ad no switch");
            return;
        }
        AdView adView = new AdView(context);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(unitId);
        adView.setAdListener(new BannerAdListener(this, adView));
        adView.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Called by BannerAdListener with the view that loaded, already detached from any parent.
     */
    void onAdLoaded(AdView adView) {
        onFill(adView);
    }

    @Override
    protected void destroyAd(Object ad) {
        if (ad instanceof AdView) {
            AdView adView = (AdView) ad;
            ViewParent parent = adView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(adView);
            }
            adView.setAdListener(null);
            adView.destroy();
        }
    }

    @Override
    public String getUnitId() {
        return "am_ban";
    }

    @Override
    protected void registerViewInternal(View view, View container, List<View> clickViews) {
        super.registerViewInternal(view, container, clickViews);
        impression();
    }

    @Override
    public View getView() {
        return adObject instanceof AdView ? (AdView) adObject : null;
    }

    @Override
    public int getPriority() {
        return 20;
    }
}
