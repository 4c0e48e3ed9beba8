/*
 * Copies views from an inflated layout into the view fields of WelcomeGuideSecondFragment when
 * constructed, and sets the same thirteen fields back to null on unbind. The constructor must run
 * after the layout is inflated, because it looks up every view by id in the given source view.
 * Unbind may be called once; a second call throws.
 */
package com.dravelor.recorder.ui.welcome;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dravelor.recorder.R;
import com.dravelor.recorder.widget.FontTextView;

public class WelcomeGuideSecondFragment_ViewBinding implements Unbinder{
  /**
   * Kept so unbind knows which fragment to clear; set to null by unbind to mark this binding as
   * spent.
   */
  private WelcomeGuideSecondFragment target;

  public WelcomeGuideSecondFragment_ViewBinding(WelcomeGuideSecondFragment target, View source) {
    this.target = target;

    // Each lookup is by id and cast to the named class; the quoted field name is the text used in
    // the exception if the view is missing or of another type.
    target.mImgContent = Utils.findRequiredViewAsType(source, R.id.img_content, "field 'mImgContent'", ImageView.class);
    target.mFwClose = Utils.findRequiredViewAsType(source, R.id.fw_close, "field 'mFwClose'", ImageView.class);
    target.mCloseLayout = Utils.findRequiredViewAsType(source, R.id.rly_close, "field 'mCloseLayout'", RelativeLayout.class);
    target.mFloatCenterIconview = Utils.findRequiredViewAsType(source, R.id.float_center_iconview, "field 'mFloatCenterIconview'", ImageView.class);
    target.mFloatCenterLayout = Utils.findRequiredViewAsType(source, R.id.float_center_layout, "field 'mFloatCenterLayout'", FrameLayout.class);
    target.mGuideTrack = Utils.findRequiredViewAsType(source, R.id.guide_track, "field 'mGuideTrack'", ImageView.class);
    // The white point is bound as a plain View, so no cast is checked for it.
    target.mWhitePoint = Utils.findRequiredView(source, R.id.view_white_point, "field 'mWhitePoint'");
    target.mMenuItem1 = Utils.findRequiredViewAsType(source, R.id.menu_item1, "field 'mMenuItem1'", ImageView.class);
    target.mMenuItem2 = Utils.findRequiredViewAsType(source, R.id.menu_item2, "field 'mMenuItem2'", ImageView.class);
    target.mMenuItem3 = Utils.findRequiredViewAsType(source, R.id.menu_item3, "field 'mMenuItem3'", ImageView.class);
    target.mMenuItem4 = Utils.findRequiredViewAsType(source, R.id.menu_item4, "field 'mMenuItem4'", ImageView.class);
    target.mMenuItem5 = Utils.findRequiredViewAsType(source, R.id.menu_item5, "field 'mMenuItem5'", ImageView.class);
    target.mTopTips = Utils.findRequiredViewAsType(source, R.id.tv_top_tips1, "field 'mTopTips'", FontTextView.class);
  }

  @Override
  public void unbind() {
    // Read into a local first so the field can be cleared before the fragment's views are
    // released.
    WelcomeGuideSecondFragment target = this.target;
    // Guards against a double unbind, which would otherwise pass silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImgContent = null;
    target.mFwClose = null;
    target.mCloseLayout = null;
    target.mFloatCenterIconview = null;
    target.mFloatCenterLayout = null;
    target.mGuideTrack = null;
    target.mWhitePoint = null;
    target.mMenuItem1 = null;
    target.mMenuItem2 = null;
    target.mMenuItem3 = null;
    target.mMenuItem4 = null;
    target.mMenuItem5 = null;
    target.mTopTips = null;
  }
}
