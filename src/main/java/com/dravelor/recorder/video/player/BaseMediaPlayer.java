/*
 * Base view for players that fade a controller in and out and poll the playback position through a
 * Handler. Two message codes drive it. UPDATE_PROGRESS calls updateProgress and reschedules itself
 * while playing, and AUTO_HIDE_CONTROLLER hides the controller after a delay when canAutoHide
 * allows it. The timer methods remove pending messages before posting, so only one chain of each
 * runs, and stopping or cancelling leaves the controller visible. Detaching from the window ends
 * the fade and drops every pending message.
 */
package com.dravelor.recorder.video.player;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;

public abstract class BaseMediaPlayer extends FrameLayout {
  protected ObjectAnimator fadeAnimator;
  /**
   * This starts as true, so the controller is treated as shown until the first hide.
   */
  protected boolean controllerVisible = true;
  /**
   * The handler is created during construction, so it posts to the looper of the thread that
   * builds the view.
   */
  protected Handler handler = new WeakHandler(this);

  public BaseMediaPlayer(Context context) {
    this(context, null);
  }

  public BaseMediaPlayer(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public BaseMediaPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  protected abstract boolean isPlaying();

  abstract protected BaseMediaController getMediaController();

  protected abstract void updateProgress();

  protected void restartProgressUpdates() {
    handler.removeMessages(UPDATE_PROGRESS);
    // The first tick comes after 50 ms. After that the handler repeats every getUpdatePlayTime()
    // ms for as long as isPlaying is true.
    handler.sendEmptyMessageDelayed(UPDATE_PROGRESS, UPDATE_PROGRESS_INTERVAL);
    handler.removeMessages(AUTO_HIDE_CONTROLLER);
    if (canAutoHide()) {
      handler.sendEmptyMessageDelayed(AUTO_HIDE_CONTROLLER, AUTO_HIDE_THRESHOLD);
    }
  }

  abstract public boolean canAutoHide();

  protected void stopTimers() {
    if (!controllerVisible) {
      showController();
    }
    handler.removeMessages(UPDATE_PROGRESS);
    handler.removeMessages(AUTO_HIDE_CONTROLLER);
  }

  protected void cancelTimers() {
    if (!controllerVisible) {
      showController();
    }
    handler.removeMessages(UPDATE_PROGRESS);
    handler.removeMessages(AUTO_HIDE_CONTROLLER);
  }

  protected void showAndResetTimers() {
    if (!controllerVisible) {
      showController();
    }
    handler.removeMessages(UPDATE_PROGRESS);
    handler.sendEmptyMessageDelayed(UPDATE_PROGRESS, UPDATE_PROGRESS_INTERVAL);
    handler.removeMessages(AUTO_HIDE_CONTROLLER);
    if (canAutoHide()) {
      handler.sendEmptyMessageDelayed(AUTO_HIDE_CONTROLLER, AUTO_HIDE_THRESHOLD);
    }
  }

  public void hideControllerIfVisible() {
    if (controllerVisible) {
      hideController();
    }
  }

  protected void showController() {
    // A tap during a running 300 ms fade is ignored. The visibility flag changes only when a new
    // fade starts.
    if ((fadeAnimator == null || !fadeAnimator.isRunning())
        && getMediaController() != null) {
      controllerVisible = true;
      getMediaController().setVisibility(VISIBLE);
      fadeAnimator = ObjectAnimator.ofFloat(getMediaController(), "alpha", 0f, 1.0f);
      fadeAnimator.setDuration(300);
      fadeAnimator.start();
    }
  }

  protected void hideController() {
    if (fadeAnimator == null || !fadeAnimator.isRunning()) {
      // The flag drops at once, but the view stays on screen until the end listener sets it GONE.
      controllerVisible = false;
      fadeAnimator = ObjectAnimator.ofFloat(getMediaController(), "alpha", 1.0f, 0);
      fadeAnimator.setDuration(300);
      fadeAnimator.addListener(new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
          super.onAnimationEnd(animation);
          getMediaController().setVisibility(GONE);
        }
      });
      fadeAnimator.start();
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    cancelFadeAnimation();
    if (handler != null) {
      handler.removeCallbacksAndMessages(null);
    }
    super.onDetachedFromWindow();
  }

  private void cancelFadeAnimation() {
    if (fadeAnimator != null) {
      // Listeners are removed first so that ending the fade does not run hideController's GONE
      // callback on a detached view.
      fadeAnimator.removeAllListeners();
      fadeAnimator.end();
      fadeAnimator.cancel();
      fadeAnimator = null;
    }
  }

  private static final int UPDATE_PROGRESS_INTERVAL = 50;
  private static final int AUTO_HIDE_THRESHOLD = 3000;
  /**
   * This is the repeat interval for every progress tick after the first; the first tick uses the
   * 50 ms constant.
   */
  public int getUpdatePlayTime() {
    return 20;
  }

  private static final int UPDATE_PROGRESS = 2;
  /**
   * Protected so that subclasses' touch handlers can reschedule the auto-hide.
   */
  protected static final int AUTO_HIDE_CONTROLLER = 1;

  /**
   * Holds the player weakly so that queued messages do not keep a removed view reachable.
   */
  private static class WeakHandler extends Handler {
    private WeakReference<BaseMediaPlayer> playerRef;

    public WeakHandler(BaseMediaPlayer player) {
      playerRef = new WeakReference<>(player);
    }

    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      if (playerRef == null || playerRef.get() == null) return;
      BaseMediaPlayer player = playerRef.get();
      switch (msg.what) {
        case UPDATE_PROGRESS:
          player.updateProgress();
          // Polling stops by itself once playback stops. restartProgressUpdates or
          // showAndResetTimers starts it again.
          if (player.isPlaying()) {
            player.handler.sendEmptyMessageDelayed(UPDATE_PROGRESS, player.getUpdatePlayTime());
          }
          break;
        case AUTO_HIDE_CONTROLLER:
          player.hideControllerIfVisible();
          break;
      }
    }
  }
}
