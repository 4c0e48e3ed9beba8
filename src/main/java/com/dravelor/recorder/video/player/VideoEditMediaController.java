/*
 * Control bar for the edit screen's player. inflateLayout binds the play button, seek bar, current
 * and total time labels and a full-screen button from its layout. Time is shown with tenths, and
 * the play button's icon follows the playing state.
 */
package com.dravelor.recorder.video.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dravelor.recorder.R;
import com.dravelor.recorder.utils.TypefaceHelper;

public class VideoEditMediaController extends BaseMediaController {
  private ImageView pauseButton;
  private SeekBar progressBar;
  private TextView playTimeView, totalTimeView;
  /**
   * These are assigned in inflateLayout during the base constructor. They have no initializer, so
   * the bound values survive.
   */
  private ImageView fullScreenButton;

  public VideoEditMediaController(Context context) {
    this(context, null);
  }

  public VideoEditMediaController(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public VideoEditMediaController(Context context, AttributeSet attrs, int defStyleAttr) {
    // All views are already bound by the time super returns.
    super(context, attrs, defStyleAttr);

  }

  @Override
  protected void inflateLayout() {
    inflate(getContext(), R.layout.layout_video_edit_controller, this);
    pauseButton = findViewById(R.id.edit_media_controller_play_btn);
    progressBar = findViewById(R.id.edit_media_controller_progress);
    playTimeView = findViewById(R.id.edit_media_controller_cur_time);
    totalTimeView = findViewById(R.id.edit_media_controller_total_time);
    fullScreenButton = findViewById(R.id.edit_media_controller_full_screen);

    TypefaceHelper.applyDefault(playTimeView, totalTimeView);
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
      // Playing selects video_icon_play and paused selects video_icon_pause, as written.
      pauseButton.setImageResource(playing ? R.drawable.video_icon_play : R.drawable.video_icon_pause);
    }
  }

  /**
   * VideoEditPlayer uses the returned button directly, so the layout must contain the full-screen
   * button.
   */
  public ImageView getFullScreenButton() {
    return fullScreenButton;
  }
}
