/*
 * Wires WatermarkSettingActivity to its layout. The constructor looks up each required view in
 * source and stores it in the activity's fields. It then gives four buttons a debouncing listener
 * that calls addWatermark with the clicked view. unbind clears every field and listener, and it
 * may run only once per binding.
 */
package com.dravelor.recorder.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.dravelor.recorder.R;
import com.dravelor.recorder.ui.settings.ShakeSensitivitySeekbar;
import com.dravelor.recorder.widget.ColorView;
import com.dravelor.recorder.widget.HRecyclerView;
import com.dravelor.recorder.widget.WatermarkContainerView;

/**
 * ButterKnife binding for WatermarkSettingActivity: its annotated views, and the back, add-text,
 * add-photo and rotate buttons, which all go to addWatermark.
 */
public class WatermarkSettingActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind reads null here as a sign of a second call.
   */
  private WatermarkSettingActivity target;

  /**
   * Holds the four click views so unbind can detach their listeners; their order matches ids.
   */
  private View[] clickViews;

  public WatermarkSettingActivity_ViewBinding(final WatermarkSettingActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from source or the view has another type. A layout
    // change therefore fails here, at bind time, rather than later inside the activity.
    target.mSwitchButton = Utils.findRequiredViewAsType(source, R.id.switch_btn, "field 'mSwitchButton'", Switch.class);
    target.mBodyLayout = Utils.findRequiredViewAsType(source, R.id.body_layout, "field 'mBodyLayout'", LinearLayout.class);
    target.mImageLayout = Utils.findRequiredViewAsType(source, R.id.image_layout, "field 'mImageLayout'", RelativeLayout.class);
    target.mContainerView = Utils.findRequiredViewAsType(source, R.id.watermark_container, "field 'mContainerView'", WatermarkContainerView.class);
    // mMark and mLoadingCoverView are kept as plain View, so any view type works for these ids.
    target.mMark = Utils.findRequiredView(source, R.id.mark, "field 'mMark'");
    target.mFontList = Utils.findRequiredViewAsType(source, R.id.font_list, "field 'mFontList'", HRecyclerView.class);
    target.mColorPicker = Utils.findRequiredViewAsType(source, R.id.color_picker, "field 'mColorPicker'", ColorView.class);
    target.mOpacityTv = Utils.findRequiredViewAsType(source, R.id.tv_opacity_value, "field 'mOpacityTv'", TextView.class);
    target.mSeekbar = Utils.findRequiredViewAsType(source, R.id.seekbar, "field 'mSeekbar'", ShakeSensitivitySeekbar.class);
    target.mLoadingCoverView = Utils.findRequiredView(source, R.id.loading_cover, "field 'mLoadingCoverView'");
    target.mAnimatorView = Utils.findRequiredViewAsType(source, R.id.animator_view, "field 'mAnimatorView'", LottieAnimationView.class);
    target.mBackground = Utils.findRequiredViewAsType(source, R.id.image_background, "field 'mBackground'", ImageView.class);

    // All four ids share one handler; addWatermark tells them apart by the view it is given.
    int[] ids = {R.id.iv_back, R.id.btn_add_texture, R.id.btn_add_photo, R.id.image_rotate};
    clickViews = new View[ids.length];
    for (int i = 0; i < ids.length; i++) {
      View view = Utils.findRequiredView(source, ids[i], "method 'addWatermark'");
      clickViews[i] = view;
      // DebouncingOnClickListener filters rapid repeat clicks, so a quick double tap does not run
      // addWatermark twice.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.addWatermark(v);
        }
      });
    }
  }

  @Override
  public void unbind() {
    WatermarkSettingActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSwitchButton = null;
    target.mBodyLayout = null;
    target.mImageLayout = null;
    target.mContainerView = null;
    target.mMark = null;
    target.mFontList = null;
    target.mColorPicker = null;
    target.mOpacityTv = null;
    target.mSeekbar = null;
    target.mLoadingCoverView = null;
    target.mAnimatorView = null;
    target.mBackground = null;

    // Removing the listeners stops the views from keeping the activity reachable through the
    // anonymous listeners.
    for (View view : clickViews) {
      view.setOnClickListener(null);
    }
    clickViews = null;
  }
}
