// Stand-in for Google Mobile Ads' BaseAdView (the ads SDK is not on the class path). The view stays
// empty: loadAd always ends in onAdFailedToLoad(ERROR_CODE_NO_FILL) on the main thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BaseAdView extends FrameLayout implements AdLoadFailure.ListenerSource {

    private AdListener adListener;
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

    public void setAdSize(AdSize size) {
    }

    public void setAdUnitId(String unitId) {
    }

    /**
     * Never checks that a size and ad unit ID were set, unlike the real view, which throws without
     * them.
     */
    public void loadAd(AdRequest request) {
        if (destroyed) {
            return;
        }
        AdLoadFailure.post(this);
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }

    @Override
    public AdListener currentListener() {
        return destroyed ? null : adListener;
    }
}
