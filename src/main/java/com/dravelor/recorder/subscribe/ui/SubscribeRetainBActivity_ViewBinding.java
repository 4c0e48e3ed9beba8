/*
 * Connects SubscribeRetainBActivity's confirm button and tip text fields to the layout views, and
 * sends clicks on the confirm and close views to their handler methods. unbind undoes this and may
 * run only once.
 */
package com.dravelor.recorder.subscribe.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravelor.recorder.R;

public class SubscribeRetainBActivity_ViewBinding implements Unbinder {
    private SubscribeRetainBActivity target;

    private View viewClose;

    private View viewConfirm;

    public SubscribeRetainBActivity_ViewBinding(final SubscribeRetainBActivity target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.btn_vip_confirm, "field 'mBtnConfirm' and method 'onSubscribeClick'");
        target.mBtnConfirm = Utils.castView(view, R.id.btn_vip_confirm, "field 'mBtnConfirm'", TextView.class);
        viewConfirm = view;
        // DebouncingOnClickListener drops rapid repeat taps, so a quick double tap starts only one
        // purchase flow.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSubscribeClick();
            }
        });
        target.mBottomTips = Utils.findRequiredViewAsType(source, R.id.tv_vip_tip, "field 'mBottomTips'", TextView.class);
        view = Utils.findRequiredView(source, R.id.iv_vip_close, "method 'onCloseClick'");
        viewClose = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onCloseClick();
            }
        });
    }

    @Override
    public void unbind() {
        SubscribeRetainBActivity target = this.target;
        // A second unbind call throws, because target has already been cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mBtnConfirm = null;
        target.mBottomTips = null;

        // Detaching the listeners drops their references to the activity.
        viewConfirm.setOnClickListener(null);
        viewConfirm = null;
        viewClose.setOnClickListener(null);
        viewClose = null;
    }
}
