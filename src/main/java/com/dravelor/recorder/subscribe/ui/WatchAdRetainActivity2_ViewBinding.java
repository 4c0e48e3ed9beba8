/*
 * Binds the eight views of WatchAdRetainActivity2's layout into the activity's fields when the
 * binding is built, and releases them in unbind. The constructor looks each view up by id in
 * source. unbind may run only once, because it clears the binding's own target reference.
 */
package com.dravelor.recorder.subscribe.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dravelor.recorder.R;

public class WatchAdRetainActivity2_ViewBinding implements Unbinder {
  private WatchAdRetainActivity2 target;

  /**
   * Each lookup throws if the id is missing from source or the view has another class, so the
   * layout must contain all eight ids with matching widget types. The quoted text only names the
   * field in that error.
   */
  public WatchAdRetainActivity2_ViewBinding(WatchAdRetainActivity2 target, View source) {
    this.target = target;

    target.imgDialogVideoClose = Utils.findRequiredViewAsType(source, R.id.img_dialog_video_close, "field 'imgDialogVideoClose'", ImageView.class);
    target.tvDialogVideoTitle = Utils.findRequiredViewAsType(source, R.id.tv_dialog_video_title, "field 'tvDialogVideoTitle'", TextView.class);
    target.llWatchVideo = Utils.findRequiredViewAsType(source, R.id.ll_watch_video, "field 'llWatchVideo'", LinearLayout.class);
    target.llTryFree = Utils.findRequiredViewAsType(source, R.id.ll_try_free, "field 'llTryFree'", LinearLayout.class);
    target.rlDialogVideo = Utils.findRequiredViewAsType(source, R.id.rl_dialog_video, "field 'rlDialogVideo'", RelativeLayout.class);
    target.tvDialogVideoWatch = Utils.findRequiredViewAsType(source, R.id.tv_dialog_video_watch, "field 'tvDialogVideoWatch'", TextView.class);
    target.tvDialogTryFree = Utils.findRequiredViewAsType(source, R.id.tv_dialog_try_free, "field 'tvDialogTryFree'", TextView.class);
    target.mTvTip = Utils.findRequiredViewAsType(source, R.id.tv_vip_tip, "field 'mTvTip'", TextView.class);
  }

  @Override
  public void unbind() {
    WatchAdRetainActivity2 target = this.target;
    // A second call fails here because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls every bound field so the activity holds no view references after unbinding.
    target.imgDialogVideoClose = null;
    target.tvDialogVideoTitle = null;
    target.llWatchVideo = null;
    target.llTryFree = null;
    target.rlDialogVideo = null;
    target.tvDialogVideoWatch = null;
    target.tvDialogTryFree = null;
    target.mTvTip = null;
  }
}
