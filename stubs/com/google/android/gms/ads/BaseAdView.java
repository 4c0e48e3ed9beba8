// Stand-in for Google Mobile Ads' BaseAdView (the ads SDK is not on the class path). The view stays
// empty: loadAd always ends in onAdFailedToLoad(ERROR_CODE_NO_FILL) on the main thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BaseAdView extends FrameLayout implements AdLoadFailure.ListenerSource {

    private AdListener adListener;
    private AdSize adSize;
    private String adUnitId;
    private boolean loading;
    private boolean destroyed;

    public BaseAdView(Context context) {
        super(context);
    }

    public BaseAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        this.adListener = listener;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdSize(AdSize size) {
        this.adSize = size;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdUnitId(String unitId) {
        this.adUnitId = unitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public boolean isLoading() {
        return loading;
    }

    public void loadAd(AdRequest request) {
        if (destroyed) {
            return;
        }
        loading = true;
        AdLoadFailure.post(this);
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }

    @Override
    public AdListener currentListener() {
        return destroyed ? null : adListener;
    }

    @Override
    public void onLoadFinished() {
        loading = false;
    }
}
