/*
 * Binds SubscribeDialogAActivity's layout. The constructor stores the confirm button, animation
 * image and tip text on the activity, and attaches debounced listeners to four views that call the
 * subscribe, close, content and parent handlers. Those four views are kept here so unbind can
 * remove their listeners after nulling the three view fields; a second unbind throws.
 */
package com.dravelor.recorder.subscribe.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ox.component.ui.widget.ripple.RippleLinearLayout;
import com.dravelor.recorder.R;

public class SubscribeDialogAActivity_ViewBinding implements Unbinder {
  private SubscribeDialogAActivity target;

  private View viewConfirm;

  private View viewClose;

  private View viewContent;

  private View viewParent;

  public SubscribeDialogAActivity_ViewBinding(final SubscribeDialogAActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_vip_confirm, "field 'mBtnConfirm' and method 'onSubscribeClick'");
    target.mBtnConfirm = Utils.castView(view, R.id.btn_vip_confirm, "field 'mBtnConfirm'", RippleLinearLayout.class);
    viewConfirm = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSubscribeClick();
      }
    });
    target.mIvBtnAnim = Utils.findRequiredViewAsType(source, R.id.iv_vip_btn_anim, "field 'mIvBtnAnim'", ImageView.class);
    target.mTvTip = Utils.findRequiredViewAsType(source, R.id.tv_vip_tip, "field 'mTvTip'", TextView.class);
    // The close, content and parent views are looked up only for their handlers, so the activity
    // has no field for them and only this binding holds a reference.
    view = Utils.findRequiredView(source, R.id.iv_vip_close, "method 'onCloseClick'");
    viewClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_content, "method 'onContentClick'");
    viewContent = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onContentClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_parent, "method 'onParentClick'");
    viewParent = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onParentClick();
      }
    });
  }

  @Override
  public void unbind() {
    SubscribeDialogAActivity target = this.target;
    // Clearing target first makes any later unbind reach the check above and throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBtnConfirm = null;
    target.mIvBtnAnim = null;
    target.mTvTip = null;

    // viewConfirm is the same view as mBtnConfirm, so its listener is removed through the kept
    // reference after the field is nulled.
    viewConfirm.setOnClickListener(null);
    viewConfirm = null;
    viewClose.setOnClickListener(null);
    viewClose = null;
    viewContent.setOnClickListener(null);
    viewContent = null;
    viewParent.setOnClickListener(null);
    viewParent = null;
  }
}
