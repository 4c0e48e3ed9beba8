/*
 * Binds the five view fields of WelcomeGuideThirdFragment from an inflated layout on construction
 * and clears them on unbind, which may run only once.
 */
package com.dravelor.recorder.ui.welcome;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dravelor.recorder.R;
import com.dravelor.recorder.widget.FontTextView;

public class WelcomeGuideThirdFragment_ViewBinding implements Unbinder {
  private WelcomeGuideThirdFragment target;

  public WelcomeGuideThirdFragment_ViewBinding(WelcomeGuideThirdFragment target, View source) {
    this.target = target;

    target.mTopLayout = Utils.findRequiredViewAsType(source, R.id.lly_top, "field 'mTopLayout'", LinearLayout.class);
    target.mTopTipsLayout = Utils.findRequiredViewAsType(source, R.id.lly_top_tips, "field 'mTopTipsLayout'", LinearLayout.class);
    target.mTopTips = Utils.findRequiredViewAsType(source, R.id.tv_top_tips, "field 'mTopTips'", FontTextView.class);
    // The white point is bound as a plain View, so no cast is checked.
    target.mWhitePoint = Utils.findRequiredView(source, R.id.view_white_point, "field 'mWhitePoint'");
    target.mVipIcon = Utils.findRequiredViewAsType(source, R.id.iv_play_icon_vip, "field 'mVipIcon'", ImageView.class);
  }

  @Override
  public void unbind() {
    WelcomeGuideThirdFragment target = this.target;
    // A second unbind throws instead of silently clearing fields that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTopLayout = null;
    target.mTopTipsLayout = null;
    target.mTopTips = null;
    target.mWhitePoint = null;
    target.mVipIcon = null;
  }
}
