/*
 * Control bar for the recording preview player. It has play, seek and time views, plus share,
 * delete, edit and back buttons and a share panel. Button clicks and the panel's platform-share
 * and close callbacks all go to one ClickListener. showShareMenu switches the bar into a share
 * state: it shows the panel and the bottom total time and hides the share button and the running
 * time labels. setPlayState(false) switches the bar back, and shareMenuShown records which state
 * is shown.
 */
package com.dravelor.recorder.video.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dravelor.recorder.R;
import com.dravelor.recorder.widget.FourShareView;

public class VideoPreviewMediaController extends BaseMediaController implements View.OnClickListener,
    FourShareView.ShareListener {
  private ImageView pauseButton;
  private RelativeLayout shareRootLayout;
  private FourShareView shareView;
  /**
   * This total time appears at the bottom only in the share state. It is separate from
   * totalTimeView in the running labels.
   */
  private TextView bottomTotalTimeView;

  public interface ClickListener {
    void onShareClick();

    void onDeleteClick();

    void onEditClick();

    void onBackClick();

    void onPlatformShare(String platformName);

    void onShareViewClosed();
  }

  /**
   * Set through VideoPreviewPlayer; button clicks are dropped while it is null.
   */
  private ClickListener clickListener;

  public void setClickListener(ClickListener clickListener) {
    this.clickListener = clickListener;
  }

  private SeekBar progressBar;
  private TextView playTimeView, totalTimeView;

  public VideoPreviewMediaController(Context context) {
    this(context, null);
  }

  public VideoPreviewMediaController(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public VideoPreviewMediaController(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

  }

  private RelativeLayout playStatusLayout;
  private TextView fileNameView;

  @Override
  protected void inflateLayout() {
    inflate(getContext(), R.layout.layout_video_preview_controller, this);
    pauseButton = findViewById(R.id.media_controller_pause);
    progressBar = findViewById(R.id.media_controller_progress);
    playTimeView = findViewById(R.id.media_controller_cur_time);
    totalTimeView = findViewById(R.id.media_controller_total_time);

    playStatusLayout = findViewById(R.id.rl_video_play_status);
    shareView = findViewById(R.id.fourShareView);
    shareRootLayout = findViewById(R.id.rl_fourShareView_root);
    fileNameView = findViewById(R.id.file_name);
    bottomTotalTimeView = findViewById(R.id.total_time);

    findViewById(R.id.btn_share).setOnClickListener(this);
    findViewById(R.id.btn_delete).setOnClickListener(this);
    findViewById(R.id.btn_edit).setOnClickListener(this);
    findViewById(R.id.media_controller_back).setOnClickListener(this);

    // The panel reports platform shares and its closing back to this controller, which forwards
    // them.
    shareView.setShareClickListener(this);
  }

  @Override
  @Instrumented
  public void onClick(View v) {
    VdsAgent.onClick(this, v);
    if (clickListener != null) {
      // Clicks are routed by view id, and any other id is ignored.
      switch (v.getId()) {
        case R.id.btn_share:
          clickListener.onShareClick();
          break;
        case R.id.btn_delete:
          clickListener.onDeleteClick();
          break;
        case R.id.btn_edit:
          clickListener.onEditClick();
          break;
        case R.id.media_controller_back:
          clickListener.onBackClick();
          break;
      }
    }
  }

  public void setBottomTotalTime(String totalTime) {
    // The text is shown exactly as given, so the caller formats it. This view is visible only in
    // the share state.
    bottomTotalTimeView.setText(totalTime);
  }

  public void setBottomFileName(String fileName) {
    fileNameView.setText(fileName);
  }

  @Override
  public void onPlatformShare(String name) {
    // This forwards without a null check, so a ClickListener must be set before the share panel
    // can report.
    clickListener.onPlatformShare(name);
  }

  @Override
  public void onShareViewClosed() {
    clickListener.onShareViewClosed();
  }

  @Override
  protected boolean isShowingTenths() {
    return true;
  }

  @Override
  protected ImageView getPauseButton() {
    return pauseButton;
  }

  @Override
  protected TextView getPlayTimeTextView() {
    return playTimeView;
  }

  @Override
  public SeekBar getProgressSeekBar() {
    return progressBar;
  }


  @Override
  protected TextView getTotalTimeTextView() {
    return totalTimeView;
  }

  @Override
  public void setPlayState(boolean playing) {
    if (pauseButton != null) {
      pauseButton.setImageResource(playing ? R.drawable.ic_video_play : R.drawable.ic_video_pause);
    }
    // Only a pause leaves the share state; starting playback keeps the panel open.
    if (!playing && shareMenuShown) {
      shareMenuShown = false;
      shareRootLayout.setVisibility(GONE);
      bottomTotalTimeView.setVisibility(GONE);
      findViewById(R.id.btn_share).setVisibility(VISIBLE);
      playTimeView.setVisibility(VISIBLE);
      totalTimeView.setVisibility(VISIBLE);
      if (playStatusLayout != null) {
        // This restores the background used outside the share state; showShareMenu sets the other
        // one.
        playStatusLayout.setBackgroundResource(R.drawable.paly_box_below);
      }
    }
  }

  /**
   * Its initializer runs after the base constructor and its inflateLayout call, so the flag must
   * not be set from inflateLayout.
   */
  private boolean shareMenuShown = false;

  @Override
  public void showShareMenu() {
    // The flag is set first so that the next setPlayState(false) knows to undo the share state.
    shareMenuShown = true;
    shareRootLayout.setVisibility(VISIBLE);
    bottomTotalTimeView.setVisibility(VISIBLE);
    findViewById(R.id.btn_share).setVisibility(GONE);
    playTimeView.setVisibility(GONE);
    totalTimeView.setVisibility(GONE);
    if (playStatusLayout != null) {
      playStatusLayout.setBackgroundResource(R.drawable.playback_box_black);
    }
  }
}
