/*
 * Connects the activity's four bound views and two click handlers after inflation, and disconnects
 * them on unbind. The constructor finds each view by id, fails if it is missing, casts it and
 * assigns it to the activity field. The action and remind views also get DebouncingOnClickListener
 * wrappers that call onActionClick and onRemindingClick.
 */
package com.dravelor.recorder.subscribe.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ox.component.ui.widget.ripple.RippleTextView;
import com.dravelor.recorder.R;

public class ResolutionDialogActivity_ViewBinding implements Unbinder {
  private ResolutionDialogActivity target;

  /**
   * Kept so unbind can remove the click listener set on it.
   */
  private View actionView;

  private View remindView;

  public ResolutionDialogActivity_ViewBinding(final ResolutionDialogActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tv_action, "field 'mBtnConfirm' and method 'onActionClick'");
    target.mBtnConfirm = Utils.castView(view, R.id.tv_action, "field 'mBtnConfirm'", RippleTextView.class);
    actionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onActionClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_remind, "field 'mTvReminding' and method 'onRemindingClick'");
    target.mTvReminding = Utils.castView(view, R.id.tv_remind, "field 'mTvReminding'", TextView.class);
    remindView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onRemindingClick();
      }
    });
    target.mTvBottomTip = Utils.findRequiredViewAsType(source, R.id.tv_tip, "field 'mTvBottomTip'", TextView.class);
    target.mResolutionParent = Utils.findRequiredViewAsType(source, R.id.ll_resolution_parent, "field 'mResolutionParent'", LinearLayout.class);
  }

  /**
   * Clears target first, so a second call throws IllegalStateException, then nulls the four fields
   * and removes both listeners.
   */
  @Override
  public void unbind() {
    ResolutionDialogActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBtnConfirm = null;
    target.mTvReminding = null;
    target.mTvBottomTip = null;
    target.mResolutionParent = null;

    actionView.setOnClickListener(null);
    actionView = null;
    remindView.setOnClickListener(null);
    remindView = null;
  }
}
