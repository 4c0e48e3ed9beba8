/*
 * Connects a WatermarkActivity to its inflated layout: the constructor looks up each required view
 * by id, casts it into the activity's fields, and wires the play, back, save and sticker buttons
 * to the activity's single onViewClicked handler through debouncing listeners. The four button
 * views are also kept in this object's own fields so that unbind can detach their listeners later.
 * unbind clears the activity's fields and listeners, and a second call throws, so it must run
 * once.
 */
package com.dravelor.recorder.video.watermark;

import android.opengl.GLSurfaceView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.dravelor.recorder.R;
import com.dravelor.recorder.video.container.ContainerView;
import com.dravelor.recorder.video.videotrimmer.view.VideoFrameListView;

public class WatermarkActivity_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and nulled by unbind; a null value is how unbind detects a repeated
   * call.
   */
  private WatermarkActivity target;

  /**
   * Kept only so unbind can remove the click listener; the other three button fields serve the
   * same purpose.
   */
  private View playButtonView;

  private View backButtonView;

  private View stickerButtonView;

  private View saveButtonView;

  public WatermarkActivity_ViewBinding(final WatermarkActivity target, View source) {
    this.target = target;

    View view;
    // Each description string appears in the error Butterknife raises when the id is missing from
    // the layout or the view has a different type.
    target.mFrameList = Utils.findRequiredViewAsType(source, R.id.frameList, "field 'mFrameList'", VideoFrameListView.class);
    target.mViewRoot = Utils.findRequiredViewAsType(source, R.id.intercept_layout, "field 'mViewRoot'", ViewGroup.class);
    target.mSurfaceView = Utils.findRequiredViewAsType(source, R.id.play_surfaceView, "field 'mSurfaceView'", GLSurfaceView.class);
    target.mContainerView = Utils.findRequiredViewAsType(source, R.id.container_view, "field 'mContainerView'", ContainerView.class);
    target.mLoadingView = Utils.findRequiredViewAsType(source, R.id.loading_view, "field 'mLoadingView'", LottieAnimationView.class);
    // The play button is both stored on the activity and clicked, so it is found once as a plain
    // View, cast for the field, and that same view object gets the listener.
    view = Utils.findRequiredView(source, R.id.btn_play, "field 'mBtnPlay' and method 'onViewClicked'");
    target.mBtnPlay = Utils.castView(view, R.id.btn_play, "field 'mBtnPlay'", ImageView.class);
    playButtonView = view;
    // The debouncing listener lets a quick double tap reach onViewClicked only once, and the
    // handler tells the buttons apart by the clicked view's id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.mSeekBar = Utils.findRequiredViewAsType(source, R.id.magic_gif_seek_bar, "field 'mSeekBar'", SeekBar.class);
    target.mRv = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'mRv'", RecyclerView.class);
    // The back button has no field on the activity; only its listener is bound, and the view is
    // tracked here for unbind.
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'onViewClicked'");
    backButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_show_save, "method 'onViewClicked'");
    saveButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_show_sticker_view, "method 'onViewClicked'");
    stickerButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    WatermarkActivity target = this.target;
    // After the first call target is null, so a second call fails loudly instead of clearing
    // fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFrameList = null;
    target.mViewRoot = null;
    target.mSurfaceView = null;
    target.mContainerView = null;
    target.mLoadingView = null;
    target.mBtnPlay = null;
    target.mSeekBar = null;
    target.mRv = null;

    // Removing the listeners drops the anonymous classes, which hold the activity, from the views.
    playButtonView.setOnClickListener(null);
    playButtonView = null;
    backButtonView.setOnClickListener(null);
    backButtonView = null;
    saveButtonView.setOnClickListener(null);
    saveButtonView = null;
    stickerButtonView.setOnClickListener(null);
    stickerButtonView = null;
  }
}
