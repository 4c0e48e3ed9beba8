/*
 * Loads a 280 by 250 native express ad within the AbstractThirdParty flow and exposes the result
 * through ViewProvider. onShow checks isAllowed, then starts a load with a NativeAdListener bound
 * to this loader and the new view. destroyAd detaches, unhooks and destroys a view it is handed.
 * Registering a view also reports an impression.
 */
package com.dravelor.recorder.ads2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.dravelor.recorder.thirdparty.AbstractThirdParty;
import com.dravelor.recorder.thirdparty.ViewProvider;

import java.util.List;

public class NativeAdLoader extends AbstractThirdParty implements ViewProvider {
    private Context context;
    private AdSize adSize = new AdSize(280, 250);

    public NativeAdLoader(Context context){
        // Only the application context is kept, so ad views built later do not hold on to the
        // caller's activity.
        this.context = context.getApplicationContext();
    }

    @Override
    protected void onShow() {
        // When not allowed, a load error is reported and no view is created or loaded.
        if(!isAllowed()){
            onLoadError("some ad no switch");
            return;
        }
        AdRequest request = new AdRequest.Builder()
                .build();
        NativeExpressAdView adView = new NativeExpressAdView(context);
        adView.setAdSize(adSize);
        // unitId comes from the base class and is set before loadAd, which the ad SDK requires.
        adView.setAdUnitId(unitId);
        adView.setAdListener(new NativeAdListener(this,adView));
        adView.loadAd(request);
    }


    @Override
    protected void destroyAd(Object ad) {
        if (ad != null && (ad instanceof NativeExpressAdView)){
            NativeExpressAdView nativeExpressAdView = (NativeExpressAdView) ad;
            ViewParent parent = nativeExpressAdView.getParent();
            // The view is taken out of its container first so nothing still shows it once it is
            // destroyed.
            if(parent != null && (parent instanceof ViewGroup)){
                ((ViewGroup) parent).removeView(nativeExpressAdView);
            }
            nativeExpressAdView.setAdListener(null);
            nativeExpressAdView.destroy();
        }
    }

    @Override
    public String getUnitId() {
        return "am_sdk";
    }

    @Override
    protected void registerViewInternal(View view, View container, List<View> clickViews) {
        super.registerViewInternal(view, container, clickViews);
        impression();
    }

    @Override
    protected void unregisterViewInternal(Object target) {
        super.unregisterViewInternal(target);
    }

    @Override
    public View getView() {
        // Returns null unless the held adObject is a NativeExpressAdView, including when nothing
        // has loaded yet.
        return adObject != null && (adObject instanceof NativeExpressAdView)
                ?(NativeExpressAdView) adObject:null;
    }

    @Override
    public int getPriority() {
        return 22;
    }
}
