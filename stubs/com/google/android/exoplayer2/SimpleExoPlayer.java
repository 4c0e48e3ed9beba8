/*
 * Stand-in for ExoPlayer 2.5's SimpleExoPlayer (com.google.android.exoplayer2, not served by the
 * registries here): the members the app uses, playing through android.media.MediaPlayer.
 * States and listener calls follow ExoPlayer: prepare() goes BUFFERING, then READY; the end of the
 * media is ENDED, where playback stays until a seek; listeners are called on the thread that made
 * the player (the main thread when that thread has no looper).
 */
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;

import com.google.android.exoplayer2.source.MediaSource;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements Player {
    private static final String TAG = "SimpleExoPlayer";

    private final Context context;
    private final Handler handler;
    private final CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<>();
    private MediaPlayer mediaPlayer;
    private boolean prepared;
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private PlaybackParameters playbackParameters = PlaybackParameters.DEFAULT;
    private Surface surface;
    private float volume = 1f;
    private int audioStreamType = 3; // AudioManager.STREAM_MUSIC
    private long pendingSeekMs = -1;

    SimpleExoPlayer(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Looper looper = Looper.myLooper();
        this.handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    // ---- SimpleExoPlayer ----

    public void setVideoSurface(Surface surface) {
        this.surface = surface;
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    public void setVolume(float volume) {
        this.volume = volume;
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(volume, volume);
        }
    }

    /** The AudioManager stream to play on; takes effect at the next prepare. */
    public void setAudioStreamType(int streamType) {
        this.audioStreamType = streamType;
    }

    @SuppressWarnings("deprecation")
    public void prepare(MediaSource mediaSource) {
        releasePlayer();
        final MediaPlayer mp = new MediaPlayer();
        mediaPlayer = mp;
        prepared = false;
        pendingSeekMs = -1;
        mp.setAudioStreamType(audioStreamType);
        mp.setVolume(volume, volume);
        if (surface != null) {
            mp.setSurface(surface);
        }
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                if (player != mediaPlayer) {
                    return;
                }
                prepared = true;
                if (pendingSeekMs >= 0) {
                    seekPlayer(pendingSeekMs);
                    pendingSeekMs = -1;
                }
                setState(STATE_READY);
                if (playWhenReady) {
                    startPlayer();
                }
            }
        });
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                if (player == mediaPlayer && prepared) {
                    setState(STATE_ENDED);
                }
            }
        });
        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer player, int what, int extra) {
                if (player == mediaPlayer) {
                    fail(new ExoPlaybackException(
                            "MediaPlayer error " + what + "/" + extra, null));
                }
                return true;
            }
        });
        try {
            mp.setDataSource(context, mediaSource.getUri());
        } catch (IOException | RuntimeException e) {
            fail(new ExoPlaybackException(e.getMessage(), e));
            return;
        }
        setState(STATE_BUFFERING);
        notifyLoading(true);
        mp.prepareAsync();
    }

    // ---- Player ----

    @Override
    public void addListener(EventListener listener) {
        listeners.addIfAbsent(listener);
    }

    @Override
    public int getPlaybackState() {
        return state;
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        this.playWhenReady = playWhenReady;
        if (prepared && state == STATE_READY) {
            if (playWhenReady) {
                startPlayer();
            } else if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }
        notifyState();
    }

    @Override
    public void seekTo(long positionMs) {
        if (mediaPlayer == null) {
            return;
        }
        if (!prepared) {
            pendingSeekMs = positionMs;
            return;
        }
        seekPlayer(positionMs);
        for (EventListener l : listeners) {
            l.onPositionDiscontinuity();
        }
        // From ENDED, a seek in this stub goes straight back to READY, while ExoPlayer's seek
        // first passes through BUFFERING as it loads from the new position.
        if (state == STATE_ENDED) {
            setState(STATE_READY);
            if (playWhenReady) {
                startPlayer();
            }
        }
    }

    @Override
    public void setPlaybackParameters(PlaybackParameters parameters) {
        playbackParameters = parameters != null ? parameters : PlaybackParameters.DEFAULT;
        // A speed set on a paused MediaPlayer would start it, so it is applied while playing or
        // at the next start.
        if (prepared && mediaPlayer.isPlaying()) {
            applyPlaybackParameters();
        }
        // In this stub listeners hear of the change here, at once and on the caller's thread;
        // ExoPlayer tells them later, from its event handler, once playback has taken the new
        // parameters.
        for (EventListener l : listeners) {
            l.onPlaybackParametersChanged(playbackParameters);
        }
    }

    @Override
    public PlaybackParameters getPlaybackParameters() {
        return playbackParameters;
    }

    @Override
    public long getCurrentPosition() {
        if (mediaPlayer == null) {
            return 0;
        }
        if (!prepared) {
            return pendingSeekMs >= 0 ? pendingSeekMs : 0;
        }
        if (state == STATE_ENDED) {
            return mediaPlayer.getDuration();
        }
        return mediaPlayer.getCurrentPosition();
    }

    @Override
    public void release() {
        releasePlayer();
        listeners.clear();
        state = STATE_IDLE;
    }

    // ---- internals ----

    private void startPlayer() {
        applyPlaybackParameters();
        if (!mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        }
    }

    private void applyPlaybackParameters() {
        // Below API 23 the speed and pitch are never applied, though getPlaybackParameters and
        // listeners still report them; ExoPlayer changes speed through its own audio processing on
        // every API level it supports.
        if (Build.VERSION.SDK_INT >= 23) {
            try {
                PlaybackParams params = new PlaybackParams()
                        .setSpeed(playbackParameters.speed)
                        .setPitch(playbackParameters.pitch);
                mediaPlayer.setPlaybackParams(params);
            } catch (RuntimeException e) {
                Log.w(TAG, "setPlaybackParams failed", e);
            }
        }
    }

    private void seekPlayer(long positionMs) {
        if (Build.VERSION.SDK_INT >= 26) {
            mediaPlayer.seekTo(positionMs, MediaPlayer.SEEK_CLOSEST);
        } else {
            mediaPlayer.seekTo((int) positionMs);
        }
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            MediaPlayer mp = mediaPlayer;
            mediaPlayer = null;
            prepared = false;
            mp.release();
        }
    }

    private void setState(int newState) {
        boolean wasLoading = state == STATE_BUFFERING;
        state = newState;
        if (wasLoading && newState != STATE_BUFFERING) {
            notifyLoading(false);
        }
        notifyState();
    }

    private void fail(final ExoPlaybackException error) {
        releasePlayer();
        setState(STATE_IDLE);
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (EventListener l : listeners) {
                    l.onPlayerError(error);
                }
            }
        });
    }

    private void notifyState() {
        final boolean pwr = playWhenReady;
        final int s = state;
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (EventListener l : listeners) {
                    l.onPlayerStateChanged(pwr, s);
                }
            }
        });
    }

    private void notifyLoading(final boolean loading) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (EventListener l : listeners) {
                    l.onLoadingChanged(loading);
                }
            }
        });
    }
}
