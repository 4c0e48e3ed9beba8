/*
 * Binds the tools panel's views into FloatToolsActivity's fields and sends clicks on six of them
 * to the activity's onViewClick. The constructor first looks up the six clickable views, storing
 * each on the activity and in a field here, then eight display-only views that get no listener.
 * Every lookup is required, so the layout must contain all fourteen ids or construction fails.
 * unbind may run only once; it clears the activity's fields before removing the listeners.
 */
package com.dravelor.recorder.floatmenu.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravelor.recorder.R;

public class FloatToolsActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, which uses null to detect a second call.
   */
  private FloatToolsActivity target;

  /**
   * These six View fields exist so that unbind can remove the listeners set on them.
   */
  private View imgCloseView;

  private View brushView;

  private View cameraView;

  private View watermarkView;

  private View mainView;

  private View contentView;

  public FloatToolsActivity_ViewBinding(FloatToolsActivity target, View source) {
    this.target = target;

    View view;
    // The description names the field and method for the error raised when the id is missing or
    // the view is not an ImageView.
    view = Utils.findRequiredView(source, R.id.img_close, "field 'imgClose' and method 'onViewClick'");
    target.imgClose = Utils.castView(view, R.id.img_close, "field 'imgClose'", ImageView.class);
    imgCloseView = view;
    // DebouncingOnClickListener drops repeat clicks that arrive too quickly and passes the rest to
    // the activity's single handler, which tells the views apart by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.lly_brush, "field 'llyBrush' and method 'onViewClick'");
    target.llyBrush = Utils.castView(view, R.id.lly_brush, "field 'llyBrush'", RelativeLayout.class);
    brushView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.lly_camera, "field 'llyCamera' and method 'onViewClick'");
    target.llyCamera = Utils.castView(view, R.id.lly_camera, "field 'llyCamera'", LinearLayout.class);
    cameraView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.lly_watermark, "field 'llyWatermark' and method 'onViewClick'");
    target.llyWatermark = Utils.castView(view, R.id.lly_watermark, "field 'llyWatermark'", LinearLayout.class);
    watermarkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    // lly_main and lly_content get listeners too, but the activity's switch has no case for them,
    // so their taps are absorbed without any action.
    view = Utils.findRequiredView(source, R.id.lly_main, "field 'llyMain' and method 'onViewClick'");
    target.llyMain = Utils.castView(view, R.id.lly_main, "field 'llyMain'", LinearLayout.class);
    mainView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.lly_content, "field 'llyContent' and method 'onViewClick'");
    target.llyContent = Utils.castView(view, R.id.lly_content, "field 'llyContent'", LinearLayout.class);
    contentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    // From here on, views are only cast and assigned. No listener is attached, so unbind only has
    // to null their fields.
    target.mSwitchShowTouchesImg = Utils.findRequiredViewAsType(source, R.id.img_switch_show_touches, "field 'mSwitchShowTouchesImg'", ImageView.class);
    target.mSwitchWatermark = Utils.findRequiredViewAsType(source, R.id.img_switch_watermark, "field 'mSwitchWatermark'", ImageView.class);
    target.mSwitchBrush = Utils.findRequiredViewAsType(source, R.id.img_switch_brush, "field 'mSwitchBrush'", ImageView.class);
    target.mVipIcon = Utils.findRequiredViewAsType(source, R.id.iv_vip_icon, "field 'mVipIcon'", ImageView.class);
    target.mTitleText = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTitleText'", TextView.class);
    target.mCameraText = Utils.findRequiredViewAsType(source, R.id.tv_camera, "field 'mCameraText'", TextView.class);
    target.mWatermarkText = Utils.findRequiredViewAsType(source, R.id.tv_watermark, "field 'mWatermarkText'", TextView.class);
    target.mBrushText = Utils.findRequiredViewAsType(source, R.id.tv_brush, "field 'mBrushText'", TextView.class);
  }

  @Override
  public void unbind() {
    FloatToolsActivity target = this.target;
    // A second call throws here rather than failing later on listener fields that are already
    // null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgClose = null;
    target.llyBrush = null;
    target.llyCamera = null;
    target.llyWatermark = null;
    target.llyMain = null;
    target.llyContent = null;
    target.mSwitchShowTouchesImg = null;
    target.mSwitchWatermark = null;
    target.mSwitchBrush = null;
    target.mVipIcon = null;
    target.mTitleText = null;
    target.mCameraText = null;
    target.mWatermarkText = null;
    target.mBrushText = null;

    // Setting the listeners to null drops the views' references to these listeners, which hold the
    // activity.
    imgCloseView.setOnClickListener(null);
    imgCloseView = null;
    brushView.setOnClickListener(null);
    brushView = null;
    cameraView.setOnClickListener(null);
    cameraView = null;
    watermarkView.setOnClickListener(null);
    watermarkView = null;
    mainView.setOnClickListener(null);
    mainView = null;
    contentView.setOnClickListener(null);
    contentView = null;
  }
}
