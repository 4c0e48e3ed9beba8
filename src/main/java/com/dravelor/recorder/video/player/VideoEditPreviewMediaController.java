/*
 * Control bar for the edit preview player. inflateLayout binds the play, seek, time, back and save
 * views during the base constructor, and time is shown with tenths. VideoEditPreviewPlayer
 * attaches listeners to the back and save buttons through the getters.
 */
package com.dravelor.recorder.video.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dravelor.recorder.R;
import com.dravelor.recorder.utils.TypefaceHelper;

public class VideoEditPreviewMediaController extends BaseMediaController {
  private ImageView pauseButton;
  private SeekBar progressBar;
  private TextView playTimeView, totalTimeView;
  private ImageView backButton;
  /**
   * Like the other view fields, this has no initializer, so the value bound in inflateLayout is
   * kept.
   */
  private TextView saveButton;

  public VideoEditPreviewMediaController(Context context) {
    this(context, null);
  }

  public VideoEditPreviewMediaController(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public VideoEditPreviewMediaController(Context context, AttributeSet attrs, int defStyleAttr) {
    // The views are bound before this body runs, through inflateLayout in the base constructor.
    super(context, attrs, defStyleAttr);

  }

  @Override
  protected void inflateLayout() {
    inflate(getContext(), R.layout.layout_video_edit_preview_controller, this);
    pauseButton = findViewById(R.id.media_controller_pause);
    progressBar = findViewById(R.id.media_controller_progress);
    playTimeView = findViewById(R.id.media_controller_cur_time);
    totalTimeView = findViewById(R.id.media_controller_total_time);
    backButton = findViewById(R.id.media_controller_back);
    saveButton = findViewById(R.id.media_controller_save);

    TypefaceHelper.applyDefault(playTimeView, totalTimeView, saveButton);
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
      // Playing selects ic_video_play and paused selects ic_video_pause;
      // VideoPreviewMediaController uses the same pair.
      pauseButton.setImageResource(playing ? R.drawable.ic_video_play : R.drawable.ic_video_pause);
    }
  }

  public ImageView getBackButton() {
    return backButton;
  }

  /**
   * VideoEditPreviewPlayer's setSaveBtnEnable accepts a null here, while its
   * setOnSaveClickListener needs the view to exist.
   */
  public TextView getSaveButton() {
    return saveButton;
  }
}
