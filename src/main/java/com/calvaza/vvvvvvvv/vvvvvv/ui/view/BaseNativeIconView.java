/*
 * A LinearLayout base for a native ad icon layout that keeps references to its icon, title,
 * action, ad-mark and ad-choices views and exposes them through getters, several of which return
 * null here. This class never assigns those view fields itself, so each getter returns null until
 * something else sets them. A click on this view goes through onClick to performAdClick, which
 * triggers the action view's own click handling. bringChildToFront keeps the ad mark and
 * ad-choices container above any child that is brought forward.
 */
package com.calvaza.vvvvvvvv.vvvvvv.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dravelor.recorder.display.AppConfig;
import com.dravelor.recorder.logging.LogHelper;
import com.dravelor.recorder.startup.SdkManager;
import com.dravelor.recorder.thirdparty.AbstractThirdParty;

public class BaseNativeIconView extends LinearLayout implements View.OnClickListener, ImageLoadListener {

    protected OnActionListener onActionListener;
    protected View adActionView;

    protected ImageView adIconImageView;
    private TextView adTitleView;

    protected FrameLayout adChoicesContainer;
    protected View adMarkView;
    protected int adType = 0;

    private int touchType;

    private int defaultImageResource;

    protected AbstractThirdParty thirdPartyAd;

    public BaseNativeIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BaseNativeIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Evaluated once per instance during construction, so a later change to either debug flag does
     * not affect logging from this view.
     */
    private final boolean debugEnabled = AppConfig.isDebugEnabled() || SdkManager.TestConfig.isDebugMode();

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public void setDefaultImageResource(int d) {
        defaultImageResource = d;
    }

    public int getTouchType() {
        return touchType;
    }

    public int getAdType() {
        return adType;
    }

    @Override
    public void bringChildToFront(View child) {
        if (child != null) {
            super.bringChildToFront(child);
        }
        if (adMarkView != null) {
            super.bringChildToFront(adMarkView);
        }
        if (adChoicesContainer != null) {
            super.bringChildToFront(adChoicesContainer);
        }
    }

    /**
     * Delegates to the action view's performClick, so that view's listener decides what a click
     * does. Without an action view the click is dropped and is logged only in debug mode.
     */
    public void performAdClick() {
        if (adActionView != null) {
            adActionView.performClick();
        } else {
            if (debugEnabled) {
                LogHelper.error("native", "Click but no set button");
            }
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // The instrumentation hook runs before the click is forwarded. Exceptions from the
        // forwarded click are caught and printed, so they do not propagate out of the click
        // dispatch.
        VdsAgent.onClick(this, v);
        try {
            performAdClick();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View getAdMediaView() {
        return null;
    }

    public void setOnActionListener(OnActionListener onActionListener) {
        this.onActionListener = onActionListener;
    }

    public ImageView getAdCoverImageView() {
        return null;
    }

    public String getAdCoverImageUri() {
        return null;
    }

    @Override
    public View getLoadingView() {
        return null;
    }

    @Override
    public ImageView getAdIconImageView() {
        return adIconImageView;
    }

    public View getAdIconView() {
        return null;
    }

    @Override
    public TextView getAdTitleView() {
        return adTitleView;
    }

    @Override
    public TextView getAdDetailView() {
        return null;
    }

    @Override
    public View getAdActionView() {
        return adActionView;
    }

    public View getAdRatingBar() {
        return null;
    }

    public FrameLayout getAdChoicesContainerFrameLayout() {
        return adChoicesContainer;
    }

    @Override
    public ViewGroup getAdContentLayout() {
        return null;
    }

    @Override
    public View getAdMarkImageView() {
        return adMarkView;
    }

    public AbstractThirdParty getThirdPartyAd() {
        return thirdPartyAd;
    }

    /**
     * Declares no methods, and this class only stores the listener through setOnActionListener.
     */
    public interface OnActionListener {

    }

}
