/*
 * Assigns the dialog's annotated view fields from views found under a source view and routes
 * clicks on the start button to onStartClick; unbind reverses both. The binding holds its target
 * only until unbind, and a second unbind throws IllegalStateException.
 */
package com.dravelor.recorder.scenenotification;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravelor.recorder.R;
import com.dravelor.recorder.widget.FontTextView;

public class GuidanceDialog_ViewBinding implements Unbinder {
  private GuidanceDialog target;

  private View startView;

  public GuidanceDialog_ViewBinding(GuidanceDialog target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the field if the id is absent or the view has a
    // different type.
    target.mCenterIcon = Utils.findRequiredViewAsType(source, R.id.iv_center, "field 'mCenterIcon'", ImageView.class);
    target.mMenuItem1 = Utils.findRequiredViewAsType(source, R.id.menu_item1, "field 'mMenuItem1'", LinearLayout.class);
    target.mMenuItem2 = Utils.findRequiredViewAsType(source, R.id.menu_item2, "field 'mMenuItem2'", LinearLayout.class);
    target.mMenuItem3 = Utils.findRequiredViewAsType(source, R.id.menu_item3, "field 'mMenuItem3'", LinearLayout.class);
    target.mMenuItem4 = Utils.findRequiredViewAsType(source, R.id.menu_item4, "field 'mMenuItem4'", LinearLayout.class);
    target.mMenuItem5 = Utils.findRequiredViewAsType(source, R.id.menu_item5, "field 'mMenuItem5'", LinearLayout.class);
    target.mItemTips1 = Utils.findRequiredViewAsType(source, R.id.tv_item_tips1, "field 'mItemTips1'", FontTextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.btn_start, "method 'onStartClick'");
    startView = view;
    // ButterKnife's debouncing listener collapses rapid repeat clicks into one onStartClick call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onStartClick(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    GuidanceDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared first, so the check above catches any repeat call.
    this.target = null;

    target.mCenterIcon = null;
    target.mMenuItem1 = null;
    target.mMenuItem2 = null;
    target.mMenuItem3 = null;
    target.mMenuItem4 = null;
    target.mMenuItem5 = null;
    target.mItemTips1 = null;

    // startView is kept only so its click listener can be detached here.
    startView.setOnClickListener(null);
    startView = null;
  }
}
