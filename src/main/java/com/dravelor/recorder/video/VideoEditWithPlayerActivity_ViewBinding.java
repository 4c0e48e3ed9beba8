/*
 * Binds VideoEditWithPlayerActivity's toolbar, panels, player and saving animation to layout views
 * by id. It routes the back button and both save controls to the target's onViewClicked, passing
 * the clicked view so the handler can tell them apart. Each click goes through a
 * DebouncingOnClickListener. unbind clears the fields and listeners and can run only once.
 */
package com.dravelor.recorder.video;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravelor.recorder.R;
import com.dravelor.recorder.video.player.VideoEditPlayer;

public class VideoEditWithPlayerActivity_ViewBinding implements Unbinder {
  private VideoEditWithPlayerActivity target;

  /**
   * Held so that unbind can detach the listener. The back view is also stored in target.mIvBack,
   * but the two save views are stored only here.
   */
  private View viewBack;

  private View viewTvSave;

  private View viewIvSave;

  public VideoEditWithPlayerActivity_ViewBinding(final VideoEditWithPlayerActivity target,
      View source) {
    this.target = target;

    View view;
    // The description string appears in the exception thrown when R.id.iv_back is missing from the
    // layout.
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'mIvBack' and method 'onViewClicked'");
    target.mIvBack = Utils.castView(view, R.id.iv_back, "field 'mIvBack'", ImageView.class);
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mEditVideoToolsPanel = Utils.findRequiredViewAsType(source, R.id.edit_video_tools_panel, "field 'mEditVideoToolsPanel'", FrameLayout.class);
    target.mEditVideoLoading = Utils.findRequiredViewAsType(source, R.id.edit_video_loading, "field 'mEditVideoLoading'", FrameLayout.class);
    target.mRootView = Utils.findRequiredViewAsType(source, R.id.root, "field 'mRootView'", FrameLayout.class);
    target.mTitleBar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'mTitleBar'", FrameLayout.class);
    // The casts to VideoEditPlayer and VideoEditSavingView require the layout to declare those
    // view types for these ids, or construction throws.
    target.mVideoEditPlayer = Utils.findRequiredViewAsType(source, R.id.edit_video_player, "field 'mVideoEditPlayer'", VideoEditPlayer.class);
    target.mSavingAnimView = Utils.findRequiredViewAsType(source, R.id.save_anim_view, "field 'mSavingAnimView'", VideoEditSavingView.class);
    // The text and icon save controls call the same onViewClicked as the back button, each passing
    // its own view.
    view = Utils.findRequiredView(source, R.id.tv_save, "method 'onViewClicked'");
    viewTvSave = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_save, "method 'onViewClicked'");
    viewIvSave = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    VideoEditWithPlayerActivity target = this.target;
    // Throws on a second call, since target is nulled just below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvBack = null;
    target.mTvTitle = null;
    target.mToolbar = null;
    target.mEditVideoToolsPanel = null;
    target.mEditVideoLoading = null;
    target.mRootView = null;
    target.mTitleBar = null;
    target.mVideoEditPlayer = null;
    target.mSavingAnimView = null;

    // Detaching the listeners releases the reference to the activity that each one captured.
    viewBack.setOnClickListener(null);
    viewBack = null;
    viewTvSave.setOnClickListener(null);
    viewTvSave = null;
    viewIvSave.setOnClickListener(null);
    viewIvSave = null;
  }
}
