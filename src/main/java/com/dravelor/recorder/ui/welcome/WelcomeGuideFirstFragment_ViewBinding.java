/*
 * Assigns WelcomeGuideFirstFragment's twelve bound view fields from the given root view and clears
 * them again on unbind. Every lookup is required, so a missing id or a view of the wrong type
 * fails while binding instead of leaving a null field. The centre icon, the five menu items and
 * the five tip labels are cast to their declared types, while the white point stays a plain View.
 */
package com.dravelor.recorder.ui.welcome;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dravelor.recorder.R;
import com.dravelor.recorder.widget.FontTextView;

public class WelcomeGuideFirstFragment_ViewBinding implements Unbinder {
  private WelcomeGuideFirstFragment target;

  public WelcomeGuideFirstFragment_ViewBinding(WelcomeGuideFirstFragment target, View source) {
    this.target = target;

    target.mCenterIcon = Utils.findRequiredViewAsType(source, R.id.iv_center, "field 'mCenterIcon'", ImageView.class);
    target.mMenuItem1 = Utils.findRequiredViewAsType(source, R.id.menu_item1, "field 'mMenuItem1'", LinearLayout.class);
    target.mMenuItem2 = Utils.findRequiredViewAsType(source, R.id.menu_item2, "field 'mMenuItem2'", LinearLayout.class);
    target.mMenuItem3 = Utils.findRequiredViewAsType(source, R.id.menu_item3, "field 'mMenuItem3'", LinearLayout.class);
    target.mMenuItem4 = Utils.findRequiredViewAsType(source, R.id.menu_item4, "field 'mMenuItem4'", LinearLayout.class);
    target.mMenuItem5 = Utils.findRequiredViewAsType(source, R.id.menu_item5, "field 'mMenuItem5'", LinearLayout.class);
    target.mItemTips1 = Utils.findRequiredViewAsType(source, R.id.tv_item_tips1, "field 'mItemTips1'", FontTextView.class);
    target.mItemTips2 = Utils.findRequiredViewAsType(source, R.id.tv_item_tips2, "field 'mItemTips2'", FontTextView.class);
    target.mItemTips3 = Utils.findRequiredViewAsType(source, R.id.tv_item_tips3, "field 'mItemTips3'", FontTextView.class);
    target.mItemTips4 = Utils.findRequiredViewAsType(source, R.id.tv_item_tips4, "field 'mItemTips4'", FontTextView.class);
    target.mItemTips5 = Utils.findRequiredViewAsType(source, R.id.tv_item_tips5, "field 'mItemTips5'", FontTextView.class);
    // Only a View is required here, so no type check is made for this field.
    target.mWhitePoint = Utils.findRequiredView(source, R.id.view_white_point, "field 'mWhitePoint'");
  }

  @Override
  public void unbind() {
    WelcomeGuideFirstFragment target = this.target;
    // A second call finds target already null and throws, so each binding can be released only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // A fragment object can outlive its view inside a pager, so nulling every field drops its hold
    // on the destroyed views.
    target.mCenterIcon = null;
    target.mMenuItem1 = null;
    target.mMenuItem2 = null;
    target.mMenuItem3 = null;
    target.mMenuItem4 = null;
    target.mMenuItem5 = null;
    target.mItemTips1 = null;
    target.mItemTips2 = null;
    target.mItemTips3 = null;
    target.mItemTips4 = null;
    target.mItemTips5 = null;
    target.mWhitePoint = null;
  }
}
