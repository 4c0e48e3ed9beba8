/*
 * Abstract base for playback control bars. Subclasses supply the views through getters, and the
 * shared code pushes position and duration into the seek bar and the two time labels. The
 * constructor calls inflateLayout, so subclasses bind their views while the base constructor is
 * still running, before their own field initializers. Every helper checks its view for null, so a
 * subclass may return null for any control it lacks.
 */
package com.dravelor.recorder.video.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Formatter;
import java.util.Locale;

public abstract class BaseMediaController extends FrameLayout {
  public Context context;
  private StringBuilder formatBuilder;
  /**
   * The Formatter writes into formatBuilder, and formatTime clears that builder before each use so
   * results never pile up.
   */
  private Formatter formatter;

  public BaseMediaController(Context context) {
    this(context, null);
  }

  public BaseMediaController(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public BaseMediaController(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    this.context = context;
    formatBuilder = new StringBuilder();
    formatter = new Formatter(formatBuilder, Locale.getDefault());
    // This runs before subclass constructors and field initializers have finished. A field set in
    // inflateLayout must have no initializer, or the initializer would overwrite it afterwards.
    inflateLayout();
  }

  protected abstract void inflateLayout();

  protected abstract boolean isShowingTenths();

  protected abstract ImageView getPauseButton();

  protected abstract TextView getPlayTimeTextView();

  public abstract SeekBar getProgressSeekBar();

  protected abstract TextView getTotalTimeTextView();

  protected abstract void setPlayState(boolean playing);

  public void updateProgress(int currentPosition, int duration) {
    // A duration of zero or less leaves the bar and labels untouched. Progress is set to the raw
    // position, so the bar's max must be set through setMax in the same unit.
    if (duration > 0) {
      setProgress(currentPosition);
      updateTimeLabels(currentPosition, duration);
    }
  }

  public void updateTimeLabels(int currentPosition, int duration) {
    TextView totalTextView = getTotalTimeTextView();
    if (totalTextView != null) {
      totalTextView.setText(formatTime(duration));
    }
    TextView currentTextView = getPlayTimeTextView();
    if (currentTextView != null) {
      currentTextView.setText(formatTime(currentPosition));
    }
  }

  public void setProgress(int currentPosition) {
    SeekBar seekBar = getProgressSeekBar();
    if (seekBar != null) {
      seekBar.setProgress(currentPosition);
    }
  }

  public String formatTime(int timeInMilli) {
    // Example: 3723456 ms gives tenths 4, seconds 3723, sec 3, min 2 and hours 1, so "1:02:03.4"
    // with tenths or "1:02:03" without. 65400 ms gives "01:05.4".
    int tenths = (timeInMilli / 100) % 10;
    int seconds = timeInMilli / 1000;
    int sec = seconds % 60;
    int min = (seconds / 60) % 60;
    int hours = seconds / 3600;
    formatBuilder.setLength(0);
    if (isShowingTenths()) {
      return hours > 0 ? formatter.format("%d:%02d:%02d.%1d", hours, min, sec, tenths).toString() : formatter.format("%02d:%02d.%1d", min, sec, tenths).toString();
    } else {
      return hours > 0 ? formatter.format("%d:%02d:%02d", hours, min, sec).toString() : formatter.format("%02d:%02d", min, sec).toString();
    }
  }

  public void setMax(int max) {
    SeekBar seekBar = getProgressSeekBar();
    if (seekBar != null) {
      seekBar.setMax(max);
    }
  }

  public int getMax() {
    SeekBar seekBar = getProgressSeekBar();
    if (seekBar != null) {
      return seekBar.getMax();
    }
    // A return of -1 means there is no seek bar.
    return -1;
  }

  public void setOnPauseClickListener(View.OnClickListener listener) {
    ImageView pauseButton = getPauseButton();
    if (pauseButton != null) {
      pauseButton.setOnClickListener(listener);
    }
  }

  public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
    SeekBar seekBar = getProgressSeekBar();
    if (seekBar != null) {
      seekBar.setOnSeekBarChangeListener(listener);
    }
  }

  /**
   * This does nothing by default; a controller with a share panel overrides it.
   */
  public void showShareMenu() {

  }

}
