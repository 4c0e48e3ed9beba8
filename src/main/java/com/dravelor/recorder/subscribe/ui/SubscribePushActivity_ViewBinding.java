/*
 * Binds the push subscribe screen's views to SubscribePushActivity and sends taps on the confirm
 * and close views to its onSubscribeClick and onCloseClick. Each lookup is required, so the
 * constructor fails if the inflated layout lacks an id or holds the wrong view type. unbind undoes
 * every step and may run only once.
 */
package com.dravelor.recorder.subscribe.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ox.component.ui.widget.ripple.RippleTextView;
import com.dravelor.recorder.R;
import com.ox.component.ui.widget.image.RoundImageView;

public class SubscribePushActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind call is detected.
   */
  private SubscribePushActivity target;

  private View confirmView;

  private View closeView;

  /**
   * The confirm view is found once, cast for the field and kept in confirmView so its listener can
   * be cleared later; the close view has no field and is kept only for that. Debounced listeners
   * ignore rapid repeat taps.
   */
  public SubscribePushActivity_ViewBinding(final SubscribePushActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_vip_confirm, "field 'mBtnConfirm' and method 'onSubscribeClick'");
    target.mBtnConfirm = Utils.castView(view, R.id.btn_vip_confirm, "field 'mBtnConfirm'", RippleTextView.class);
    confirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSubscribeClick();
      }
    });
    target.mTvTop = Utils.findRequiredViewAsType(source, R.id.rv_top_bg, "field 'mTvTop'", RoundImageView.class);
    target.mTvTip = Utils.findRequiredViewAsType(source, R.id.tv_vip_tip, "field 'mTvTip'", TextView.class);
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
    SubscribePushActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBtnConfirm = null;
    target.mTvTop = null;
    target.mTvTip = null;

    // Listeners are removed so the views stop holding the old activity through the anonymous
    // classes.
    confirmView.setOnClickListener(null);
    confirmView = null;
    closeView.setOnClickListener(null);
    closeView = null;
  }
}
