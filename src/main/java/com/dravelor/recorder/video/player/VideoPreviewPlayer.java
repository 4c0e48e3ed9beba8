/*
 * Player for finished recordings. It reuses the edit preview player layout but fills its
 * controller container with a VideoPreviewMediaController. The controller is built on the first
 * getMediaController call, toggles on each touch-down in the container, and auto-hides. The
 * listener and bottom-text setters reach it only after that first call and do nothing before it.
 */
package com.dravelor.recorder.video.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dravelor.recorder.R;

public class VideoPreviewPlayer extends RecorderVideoPlayer {
    public VideoPreviewPlayer(Context context) {
        super(context);
    }

    public VideoPreviewPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoPreviewPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void inflatePlayerLayout() {
        // This is the same player layout as VideoEditPreviewPlayer, so the same controller
        // container id is looked up below.
        inflate(getContext(), R.layout.layout_video_edit_preview_player, this);
    }


    private VideoPreviewMediaController mediaController4;

    @Override
    protected BaseMediaController getMediaController() {
        if (mediaController4 == null) {
            ViewGroup container = findViewById(R.id.edit_preview_player_controller_container);
            container.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // A touch-down hides a shown controller. A hidden one fades in and, only
                        // while playing, gets a fresh auto-hide 3000 ms later, so a paused
                        // controller stays up.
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
                    // Not consuming the event leaves the container's own touch handling in effect.
                    return false;
                }
            });
            LayoutInflater controllerInflater = LayoutInflater.from(getContext());
            controllerInflater.inflate(R.layout.view_video_preview_media_controller, container);
            // The view id is shared with the edit controllers, and the field's type decides the
            // cast, so the view found here must be a VideoPreviewMediaController.
            mediaController4 = container.findViewById(R.id.video_edit_media_controller);
        }
        return mediaController4;
    }

    @Override
    public boolean canAutoHide() {
        return true;
    }

    public void setOnPreviewPlayerClickListener(VideoPreviewMediaController.ClickListener l) {
        if (mediaController4 != null) {
            mediaController4.setClickListener(l);
        }
    }

    public void setBottomTotalTime(String totalTime) {
        if (mediaController4 != null) {
            mediaController4.setBottomTotalTime(totalTime);
        }
    }

    public void setBottomFileName(String fileName) {
        if (mediaController4 != null) {
            mediaController4.setBottomFileName(fileName);
        }
    }
}
