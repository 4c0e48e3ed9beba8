/*
 * Player for the edit screen. It builds its VideoEditMediaController lazily on the first request
 * and reports canAutoHide as false. It forwards full-screen, rotate and pause calls to the
 * controller or the inherited player.
 */
package com.dravelor.recorder.video.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dravelor.recorder.R;

public class VideoEditPlayer extends RecorderVideoPlayer {
  public VideoEditPlayer(Context context) {
    super(context);
  }

  public VideoEditPlayer(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public VideoEditPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  protected void inflatePlayerLayout() {
    inflate(getContext(), R.layout.layout_video_edit_player, this);
  }

  private VideoEditMediaController mediaController2;

  @Override
  protected BaseMediaController getMediaController() {
    if (mediaController2 == null) {
      ViewGroup container = findViewById(R.id.edit_player_controller_container);
      LayoutInflater controllerInflater = LayoutInflater.from(getContext());
      // With a non-null root, inflate attaches the new views to the container and returns the
      // container itself, so the lookup below searches the whole container.
      View inflated = controllerInflater.inflate(R.layout.view_video_edit_media_controller, container);
      mediaController2 = inflated.findViewById(R.id.video_edit_media_controller);
    }
    return mediaController2;
  }

  @Override
  public boolean canAutoHide() {
    // Because this returns false, the base timer methods post no auto-hide and the controller
    // stays shown.
    return false;
  }

  public void setOnShowFullScreenClickListener(OnClickListener l) {
    // This checks the field rather than calling getMediaController, so it does nothing until the
    // controller has been built once.
    if (mediaController2 != null) {
      mediaController2.getFullScreenButton().setOnClickListener(l);
    }
  }

  public void setFullScreenVisible(boolean show) {
    if (mediaController2 != null) {
      mediaController2.getFullScreenButton().setVisibility(show ? VISIBLE : GONE);
    }
  }

  public void setShowFullScreenButton(boolean show) {
    setFullScreenVisible(show);
  }

  public void rotate() {
    rotateVideo();
  }

  public void pausePlayback() {
    pause();
  }
}
