/*
 * Wires WatchAdRetainActivity's layout. The constructor stores seven views in the activity's
 * fields and gives the cancel and confirm views click listeners that call onCloseClick and
 * onWatchAdClick on the activity. The binding also keeps those two clickable views itself, so
 * unbind can detach their listeners after it has cleared the activity's fields. unbind may run
 * only once per binding.
 */
package com.dravelor.recorder.subscribe.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravelor.recorder.R;
import com.dravelor.recorder.widget.FontTextView;

public class WatchAdRetainActivity_ViewBinding implements Unbinder {
  private WatchAdRetainActivity target;

  private View cancelView;

  private View confirmView;

  public WatchAdRetainActivity_ViewBinding(final WatchAdRetainActivity target, View source) {
    this.target = target;

    target.imgDialogVideoBg = Utils.findRequiredViewAsType(source, R.id.img_dialog_video_bg, "field 'imgDialogVideoBg'", ImageView.class);
    target.imgDialogVideoClose = Utils.findRequiredViewAsType(source, R.id.img_dialog_video_close, "field 'imgDialogVideoClose'", ImageView.class);
    target.tvDialogVideoTitle = Utils.findRequiredViewAsType(source, R.id.tv_dialog_video_title, "field 'tvDialogVideoTitle'", FontTextView.class);
    target.tvDialogVideoDescribe = Utils.findRequiredViewAsType(source, R.id.tv_dialog_video_describe, "field 'tvDialogVideoDescribe'", FontTextView.class);
    // Fetched as a plain View first so that one reference can be cast for the field, kept in
    // cancelView and given the listener. The cast throws if the view is not a FontTextView.
    View view = Utils.findRequiredView(source, R.id.tv_dialog_video_cancle, "field 'tvDialogVideoCancle' and method 'onCloseClick'");
    target.tvDialogVideoCancle = Utils.castView(view, R.id.tv_dialog_video_cancle, "field 'tvDialogVideoCancle'", FontTextView.class);
    cancelView = view;
    // The debouncing listener ignores a click that follows another too quickly, so a fast double
    // tap calls onCloseClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseClick();
      }
    });
    // Same pattern as the cancel view: a field, a kept reference and a listener that calls
    // onWatchAdClick.
    view = Utils.findRequiredView(source, R.id.tv_dialog_video_confirm, "field 'tvDialogVideoConfirm' and method 'onWatchAdClick'");
    target.tvDialogVideoConfirm = Utils.castView(view, R.id.tv_dialog_video_confirm, "field 'tvDialogVideoConfirm'", FontTextView.class);
    confirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onWatchAdClick();
      }
    });
    target.rlDialogVideo = Utils.findRequiredViewAsType(source, R.id.rl_dialog_video, "field 'rlDialogVideo'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    WatchAdRetainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgDialogVideoBg = null;
    target.imgDialogVideoClose = null;
    target.tvDialogVideoTitle = null;
    target.tvDialogVideoDescribe = null;
    target.tvDialogVideoCancle = null;
    target.tvDialogVideoConfirm = null;
    target.rlDialogVideo = null;

    // Listeners are removed through the kept references because the activity's fields were already
    // nulled above. This drops the anonymous listeners, which hold the activity.
    cancelView.setOnClickListener(null);
    cancelView = null;
    confirmView.setOnClickListener(null);
    confirmView = null;
  }
}
