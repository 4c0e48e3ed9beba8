/*
 * Keeps at most one MediaPlayer, drawn into this view's current Surface. Requests are kept as
 * flags: openRequested lets onSurfaceTextureAvailable open the video once a surface exists;
 * targetPlaying holds the last start or pause; prepared gates every call into the player until
 * onPrepared. Player callbacks update these flags and the scale, then forward to the listener. The
 * surface follows the SurfaceTexture callbacks, independently of the player.
 */
package com.dravelor.recorder.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;

/**
 * Plays one video on a TextureView with MediaPlayer. openVideo prepares the player once both a
 * uri and the surface exist; start and pause may be called before it is prepared, and the last
 * of them decides whether playback begins when it is. The listener gets the scene id given with
 * it in every callback.
 */
public class TextureVideoView extends TextureView implements TextureView.SurfaceTextureListener {

    public interface VideoStateListener {
        void onStarted(MediaPlayer player, int what);

        void onCompleted(MediaPlayer player, int what);

        void onVideoSizeChanged(MediaPlayer player, int width, int height);

        void onBufferingUpdate(MediaPlayer player, int percent, int scene, int value);

        boolean onDownloadProgress(MediaPlayer player, int downloadSpeed, int undownloadSize, int state);

        boolean onError(MediaPlayer player, int errorType, int what, int scene);
    }

    private Uri uri;
    private MediaPlayer mediaPlayer;
    private Surface surface;
    private boolean looping;
    private boolean prepared;
    /**
     * The wish to play, kept across preparation; start sets it, while pause, completion, errors
     * and release clear it.
     */
    private boolean targetPlaying;
    /**
     * openVideo sets this even when it cannot open yet, so a surface that arrives later triggers
     * the open; only release clears it.
     */
    private boolean openRequested;
    private ScaleManager.ScaleType scaleType = ScaleManager.ScaleType.FIT_CENTER;
    private VideoStateListener listener;
    private int scene;
    /**
     * The size last reported by the player. It is 0 until then, which makes applyScale fall back
     * to the identity matrix.
     */
    private int videoWidth;
    private int videoHeight;

    public TextureVideoView(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }

    public TextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public TextureVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setSurfaceTextureListener(this);
    }

    public void setPlayLooping(boolean looping) {
        this.looping = looping;
        // Applies at once to a live player; a later player picks it up in openVideo.
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(looping);
        }
    }

    public void setScaleType(ScaleManager.ScaleType scaleType) {
        this.scaleType = scaleType;
        applyScale();
    }

    public void setVideoURI(Uri uri) {
        // This only stores the uri; openVideo must be called again to play it.
        this.uri = uri;
    }

    public void setVideoStateListener(VideoStateListener listener, int scene) {
        this.listener = listener;
        this.scene = scene;
    }

    /**
     * Opens the current uri now, or as soon as the surface becomes available.
     */
    public void openVideo() {
        // Set before the checks, so a missing surface defers the open to
        // onSurfaceTextureAvailable.
        openRequested = true;
        if (uri == null || surface == null) {
            return;
        }
        // Any earlier player is reset and released first, which keeps a single player and clears
        // the stale prepared flag.
        releasePlayer();
        final MediaPlayer player = new MediaPlayer();
        // Assigned before preparation, so release or a new openVideo can free it while it is still
        // preparing.
        mediaPlayer = player;
        player.setLooping(looping);
        player.setSurface(surface);
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                // A start or pause made while preparing takes effect here.
                if (targetPlaying) {
                    startPlayer();
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Completion clears the wish to play, so start must be called again to replay.
                targetPlaying = false;
                if (listener != null) {
                    listener.onCompleted(mp, scene);
                }
            }
        });
        player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                videoWidth = width;
                videoHeight = height;
                // Re-fits the frame as soon as its real size is known.
                applyScale();
                if (listener != null) {
                    listener.onVideoSizeChanged(mp, width, height);
                }
            }
        });
        player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                if (listener != null) {
                    // The last argument passed on is always 0 here.
                    listener.onBufferingUpdate(mp, percent, scene, 0);
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                prepared = false;
                targetPlaying = false;
                // The player's what and extra reach the listener as errorType and what. With no
                // listener this returns false, which lets MediaPlayer go on to call the completion
                // listener.
                return listener != null && listener.onError(mp, what, extra, scene);
            }
        });
        try {
            player.setDataSource(getContext(), uri);
            player.prepareAsync();
        } catch (IOException | IllegalArgumentException | IllegalStateException | SecurityException e) {
            prepared = false;
            targetPlaying = false;
            if (listener != null) {
                listener.onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO, scene);
            }
        }
    }

    public void seekTo(int msec) {
        // Seeks made before preparation are dropped, not queued.
        if (mediaPlayer != null && prepared) {
            mediaPlayer.seekTo(msec);
        }
    }

    public void start() {
        targetPlaying = true;
        if (mediaPlayer != null && prepared) {
            startPlayer();
        }
    }

    public void pause() {
        targetPlaying = false;
        // Only a playing player is paused; otherwise the cleared flag alone stops a start that is
        // still pending.
        if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public boolean isPlaying() {
        return mediaPlayer != null && prepared && mediaPlayer.isPlaying();
    }

    /**
     * Stops playback and frees the player; openVideo makes a new one.
     */
    public void release() {
        targetPlaying = false;
        openRequested = false;
        releasePlayer();
    }

    /**
     * Callers first check that a prepared player exists. onStarted fires on every start, including
     * the one from onPrepared.
     */
    private void startPlayer() {
        mediaPlayer.start();
        if (listener != null) {
            listener.onStarted(mediaPlayer, scene);
        }
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            // reset before release stops playback and drops the data source.
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
    }

    private void applyScale() {
        setTransform(ScaleManager.getScaleMatrix(scaleType, getWidth(), getHeight(), videoWidth, videoHeight));
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // Each new SurfaceTexture is wrapped in a new Surface.
        surface = new Surface(surfaceTexture);
        applyScale();
        // An open requested earlier runs now; a player that outlived a destroyed texture is moved
        // onto the new surface instead.
        if (openRequested && mediaPlayer == null) {
            openVideo();
        } else if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        applyScale();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (mediaPlayer != null) {
            // The player is detached before the Surface is released, so it no longer draws into
            // it. Returning true lets TextureView release the SurfaceTexture itself.
            mediaPlayer.setSurface(null);
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
