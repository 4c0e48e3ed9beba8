/*
 * Preview player for the edit screen. It builds its VideoEditPreviewMediaController lazily,
 * toggles it on each touch-down in the controller container, and lets it auto-hide. The back, save
 * and enabled-state calls reach the controller only after getMediaController has built it once.
 */
package com.dravelor.recorder.video.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravelor.recorder.R;

public class VideoEditPreviewPlayer extends RecorderVideoPlayer {
  public VideoEditPreviewPlayer(Context context) {
    super(context);
  }

  public VideoEditPreviewPlayer(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public VideoEditPreviewPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  protected void inflatePlayerLayout() {
    inflate(getContext(), R.layout.layout_video_edit_preview_player, this);
  }


  private VideoEditPreviewMediaController mediaController3;

  @Override
  protected BaseMediaController getMediaController() {
    if (mediaController3 == null) {
      ViewGroup container = findViewById(R.id.edit_preview_player_controller_container);
      // The touch listener is registered on the first call only, before the controller is inflated
      // into the container.
      container.setOnTouchListener(new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
          if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // A touch-down hides a shown controller. On a hidden one it fades the controller in
            // and, only while playing, replaces any pending auto-hide with a new one 3000 ms
            // later, so a paused controller stays up.
            if (controllerVisible) {
              hideController();
            } else {
              showController();
              if (isPlaying()) {
                handler.removeMessages(AUTO_HIDE_CONTROLLER);
                handler.sendEmptyMessageDelayed(AUTO_HIDE_CONTROLLER, 3000);
              }
            }
          }
          // Returning false leaves the event unconsumed, so the container's own touch handling
          // still runs.
          return false;
        }
      });
      LayoutInflater controllerInflater = LayoutInflater.from(getContext());
      controllerInflater.inflate(R.layout.view_video_edit_preview_media_controller, container);
      // The controller is looked up inside the container its layout was just attached to.
      mediaController3 = container.findViewById(R.id.video_edit_media_controller);
    }
    return mediaController3;
  }

  @Override
  public boolean canAutoHide() {
    return true;
  }

  public void setOnBackClickListener(OnClickListener l) {
    // This does nothing until the controller exists.
    if (mediaController3 != null) {
      mediaController3.getBackButton().setOnClickListener(l);
    }
  }

  public void setOnSaveClickListener(OnClickListener l) {
    if (mediaController3 != null) {
      mediaController3.getSaveButton().setOnClickListener(l);
    }
  }

  public void setSaveBtnEnable(boolean enable) {
    if (mediaController3 != null) {
      TextView saveBtn = mediaController3.getSaveButton();
      if (saveBtn != null) {
        // The disabled state dims the button to half alpha and turns off both clickable and
        // enabled; enabling restores full alpha.
        if (enable) {
          saveBtn.setAlpha(1f);
          saveBtn.setClickable(true);
          saveBtn.setEnabled(true);
        } else {
          saveBtn.setAlpha(0.5f);
          saveBtn.setClickable(false);
          saveBtn.setEnabled(false);
        }
      }
    }
  }
}
