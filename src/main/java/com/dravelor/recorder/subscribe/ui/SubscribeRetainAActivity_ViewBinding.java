/*
 * Binds the retain subscribe screen's views to SubscribeRetainAActivity: the confirm layout, the
 * tip text and the LinearLayout that the activity animates, plus debounced tap handlers for
 * confirm and close. Every lookup is required, so a layout missing any of these ids, or holding a
 * different view type, fails at bind time. unbind clears the fields and listeners once, and a
 * second call throws.
 */
package com.dravelor.recorder.subscribe.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ox.component.ui.widget.ripple.RippleLinearLayout;
import com.dravelor.recorder.R;

public class SubscribeRetainAActivity_ViewBinding implements Unbinder {
  private SubscribeRetainAActivity target;

  private View confirmView;

  private View closeView;

  public SubscribeRetainAActivity_ViewBinding(final SubscribeRetainAActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_vip_confirm, "field 'mBtnConfirm' and method 'onSubscribeClick'");
    target.mBtnConfirm = Utils.castView(view, R.id.btn_vip_confirm, "field 'mBtnConfirm'", RippleLinearLayout.class);
    confirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSubscribeClick();
      }
    });
    target.mTvTip = Utils.findRequiredViewAsType(source, R.id.tv_vip_tip, "field 'mTvTip'", TextView.class);
    // tvVipText1 is the view whose X and Y scale the activity's spring animations drive.
    target.tvVipText1 = Utils.findRequiredViewAsType(source, R.id.tv_vip_text_1, "field 'tvVipText1'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.iv_vip_close, "method 'onCloseClick'");
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCloseClick();
      }
    });
  }

  @Override
  public void unbind() {
    SubscribeRetainAActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind hit the IllegalStateException above.
    this.target = null;

    target.mBtnConfirm = null;
    target.mTvTip = null;
    target.tvVipText1 = null;

    // Removing the listeners drops the anonymous classes' hold on the activity, so the views no
    // longer keep it reachable.
    confirmView.setOnClickListener(null);
    confirmView = null;
    closeView.setOnClickListener(null);
    closeView = null;
  }
}
