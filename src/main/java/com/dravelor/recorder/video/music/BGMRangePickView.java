/*
 * Lets the user pick a start and end range inside a background track, using a RangeSeekBar and two
 * MediaPlayers. One player plays the music file and the other plays audioPath. setMusic must run
 * first: it stores the item and path, configures the seek bar and prepares both players
 * asynchronously. The bgmPrepared and videoPrepared flags gate playback and preview. While
 * anything plays, ProgressHandler polls every 20 ms with message 2 for the music and message 3 for
 * the second player. A preview plays both players together until the second passes
 * musicItem.positionRight or completes, and then stopPreview resets the UI and tells the optional
 * listener.
 */
package com.dravelor.recorder.video.music;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dravelor.recorder.R;
import com.dravelor.recorder.editstate.VideoEditPlayerInfo.MusicItem;
import com.dravelor.recorder.utils.TimeUtils;

import java.lang.ref.WeakReference;

public class BGMRangePickView extends FrameLayout implements View.OnClickListener {


    private ImageView playButton;
    private TextView curPositionView;
    private TextView durationView;
    private RangeSeekBar rangeSeekBar;

    private MusicItem musicItem;
    private String audioPath;

    private MediaPlayer bgmPlayer;
    private MediaPlayer videoPlayer;
    /**
     * Holds the view only weakly, so queued polling messages do not keep a discarded view
     * reachable.
     */
    private Handler progressHandler = new ProgressHandler(this);

    /**
     * Each flag is cleared before prepareAsync and set in onPrepared, and if preparation throws it
     * stays false, so clicks and previews are ignored.
     */
    private boolean bgmPrepared;
    private boolean videoPrepared;
    /**
     * Remembers whether the music was playing when the range became too small, so onCursorReleased
     * knows whether to resume.
     */
    private boolean bgmPausedForSeek;
    /**
     * While true, updatePlayProgress leaves the cursor and time label alone and loops or pauses at
     * the range end instead of rewinding the cursor.
     */
    private boolean previewing;


    private RangeSeekBar.OnRangeChangeListener seekBarCallback = new RangeSeekBar.OnRangeChangeListener() {
        @Override
        public void onRangeChanged() {
            curPositionView.setText(TimeUtils.formatMinutesSeconds(rangeSeekBar.getCurrentPlayTime()));
        }

        @Override
        public void onRangeTooSmall() {
            // Playback is paused while the range is too small and resumed only if it was playing
            // at that moment.
            if (bgmPlayer.isPlaying()) {
                bgmPausedForSeek = true;
                bgmPlayer.pause();
                pausePlayback();
            } else {
                bgmPausedForSeek = false;
            }
        }

        @Override
        public void onCursorReleased() {
            if (bgmPausedForSeek) {
                // Resumes from wherever the cursor now sits and restarts the 20 ms music polling.
                bgmPlayer.seekTo((int) rangeSeekBar.getCurrentPlayTime());
                startBgmPlayback();
                progressHandler.sendEmptyMessageDelayed(2, 20);
            }
        }
    };


    private MediaPlayer.OnCompletionListener bgmCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // The player has already stopped by itself, so only the button icon and the polling
            // need resetting.
            pausePlayback();
        }
    };

    private MediaPlayer.OnCompletionListener videoCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // The end of the second track ends the whole preview, including the music.
            stopPreview();
        }
    };

    public BGMRangePickView(Context context) {
        this(context, null);
    }

    public BGMRangePickView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BGMRangePickView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflates into this frame, so the ids below must exist in bgm_range_pick_view.
        inflate(context, R.layout.bgm_range_pick_view, this);
        playButton = findViewById(R.id.play_btn);
        curPositionView = findViewById(R.id.cur_position);
        durationView = findViewById(R.id.duration);
        rangeSeekBar = findViewById(R.id.range_seek);
        rangeSeekBar.setOnCallBack(seekBarCallback);
        playButton.setOnClickListener(this);
    }

    /**
     * Stores musicItem and audioPath before prepareVideo reads them; for a start of 5000 ms the
     * label shows TimeUtils' format of 5000, while the total duration and saved start/end go to
     * the seek bar.
     */
    public void setMusic(MusicItem musicItem, long duration, String audioPath) {
        this.musicItem = musicItem;
        this.audioPath = audioPath;
        curPositionView.setText(TimeUtils.formatMinutesSeconds(musicItem.musicStartTime));
        durationView.setText(TimeUtils.formatMinutesSeconds(duration));
        rangeSeekBar.setTimeRange(duration, musicItem.musicStartTime, musicItem.musicEndTime);
        prepareBgm();
        prepareVideo();
    }

    public long getStartTime() {
        return rangeSeekBar.getStartTime();
    }

    public long getEndTime() {
        return rangeSeekBar.getEndTime();
    }

    /**
     * Releases any earlier player and builds a new one for the music path at the item's volume;
     * nothing happens when musicItem is null, and an exception is only printed.
     */
    public void prepareBgm() {
        try {
            if (musicItem != null) {
                if (bgmPlayer != null) {
                    bgmPlayer.reset();
                    bgmPlayer.release();
                }
                bgmPrepared = false;
                bgmPlayer = new MediaPlayer();
                bgmPlayer.setDataSource(musicItem.musicPath);
                bgmPlayer.setVolume(musicItem.musicVolume, musicItem.musicVolume);
                AudioAttributes.Builder builder = new AudioAttributes.Builder();
                builder.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC);
                builder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
                builder.setUsage(AudioAttributes.USAGE_MEDIA);
                bgmPlayer.setAudioAttributes(builder.build());
                bgmPlayer.setOnCompletionListener(bgmCompletionListener);
                bgmPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        bgmPrepared = true;
                        if (bgmPlayer != null && musicItem != null) {
                            // Positions the freshly prepared player at the saved start.
                            bgmPlayer.seekTo((int) musicItem.musicStartTime);
                        }
                    }
                });
                bgmPlayer.prepareAsync();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // Clicks before preparation finishes do nothing. Otherwise the button toggles, and
        // resuming always seeks to the seek bar cursor rather than the player's own position.
        if (bgmPlayer != null && bgmPrepared) {
            if (bgmPlayer.isPlaying()) {
                bgmPlayer.pause();
                pausePlayback();
            } else {
                bgmPlayer.seekTo((int) rangeSeekBar.getCurrentPlayTime());
                startBgmPlayback();
                progressHandler.sendEmptyMessageDelayed(2, 20);
            }
        }
    }

    /**
     * Assumes bgmPlayer exists and is prepared, as the callers check or imply.
     */
    public void startBgmPlayback() {
        bgmPlayer.start();
        playButton.setImageResource(R.drawable.music_edit_icon_pause);
    }

    /**
     * Changes only the icon and stops music polling; each caller pauses the player itself.
     */
    public void pausePlayback() {
        playButton.setImageResource(R.drawable.music_edit_icon_preview);
        progressHandler.removeMessages(2);
    }

    /**
     * Drives the polling loops: message 2 updates music progress and message 3 checks the second
     * player against the range end.
     */
    private static class ProgressHandler extends Handler {

        private WeakReference<BGMRangePickView> viewRef;

        public ProgressHandler(BGMRangePickView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // If the view has been collected, the message is dropped and the loop ends.
            if (viewRef == null || viewRef.get() == null) return;
            BGMRangePickView view = viewRef.get();
            switch (msg.what) {
                case 2:
                    view.updatePlayProgress();
                    // Reschedules only while the player is playing, so polling stops by itself
                    // after any pause.
                    if (view.isBgmPlaying()) {
                        view.progressHandler.sendEmptyMessageDelayed(2, 20);
                    }
                    break;
                case 3:
                    view.checkVideoProgress();
                    if (view.isVideoPlaying()) {
                        view.progressHandler.sendEmptyMessageDelayed(3, 20);
                    }
                    break;
            }
        }
    }

    /**
     * Example with end 30000: a position of 30010 outside preview pauses and rewinds the cursor to
     * the start. In preview it seeks back to start if looping, or pauses otherwise. A position of
     * 12000 outside preview moves the cursor and label to 12000.
     */
    public void updatePlayProgress() {
        int position = bgmPlayer.getCurrentPosition();
        if (position >= rangeSeekBar.getEndTime()) {
            if (!previewing) {
                bgmPlayer.pause();
                pausePlayback();
                rangeSeekBar.setCurrentPlayTime(rangeSeekBar.getStartTime());
            } else {
                if (bgmPlayer.isLooping()) {
                    bgmPlayer.seekTo((int) rangeSeekBar.getStartTime());
                } else {
                    bgmPlayer.pause();
                    pausePlayback();
                }
            }
        } else {
            if (!previewing) {
                rangeSeekBar.setCurrentPlayTime(position);
                curPositionView.setText(TimeUtils.formatMinutesSeconds(position));
            }
        }
    }

    public boolean isBgmPlaying() {
        return bgmPlayer != null ? bgmPlayer.isPlaying() : false;
    }

    public boolean isVideoPlaying() {
        return videoPlayer != null ? videoPlayer.isPlaying() : false;
    }

    /**
     * Releases both players and drops every queued polling message, so no callback touches a
     * released player.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (bgmPlayer != null) {
            bgmPlayer.stop();
            bgmPlayer.release();
        }
        if (videoPlayer != null) {
            videoPlayer.stop();
            videoPlayer.release();
        }
        if (progressHandler != null) {
            progressHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Ends the preview once the second player passes the item's right position.
     */
    private void checkVideoProgress() {
        int currentPosition = videoPlayer.getCurrentPosition();
        if (currentPosition > musicItem.positionRight) {
            stopPreview();
        }
    }

    public void setMediaPlayLoop(boolean loop) {
        if (bgmPlayer != null) {
            bgmPlayer.setLooping(loop);
        }
    }

    /**
     * Returns early unless both players are prepared. Otherwise it disables the play button and
     * starts the music at the range start and the second player at positionLeft, then polls both.
     */
    public void startPreview() {
        if (bgmPlayer == null || !bgmPrepared || !videoPrepared) return;
        previewing = true;
        pausePlayback();
        bgmPlayer.seekTo((int) rangeSeekBar.getStartTime());
        rangeSeekBar.setPreview(true);
        playButton.setClickable(false);
        bgmPlayer.start();
        videoPlayer.seekTo((int) musicItem.positionLeft);
        videoPlayer.start();
        progressHandler.sendEmptyMessageDelayed(2, 20);
        progressHandler.sendEmptyMessageDelayed(3, 20);
    }

    public void stopPreview() {
        // The listener is told first, before any state is reset.
        if (stopListener != null) {
            stopListener.onPreviewStop();
        }
        previewing = false;
        bgmPlayer.pause();
        pausePlayback();
        rangeSeekBar.setPreview(false);
        // Looping turns off after each preview, so a later plain play stops at the range end.
        setMediaPlayLoop(false);
        playButton.setClickable(true);
        progressHandler.removeMessages(2);
        progressHandler.removeMessages(3);
        if (videoPlayer != null) {
            videoPlayer.pause();
        }
    }

    public void setBgmVolue(float volue) {
        bgmPlayer.setVolume(volue, volue);
    }

    public void setVideoVolue(float volue) {
        videoPlayer.setVolume(volue, volue);
    }

    /**
     * Mirrors prepareBgm for audioPath at the item's volumeFactor; if this throws, videoPrepared
     * stays false and startPreview does nothing.
     */
    public void prepareVideo() {
        try {
            if (videoPlayer != null) {
                videoPlayer.reset();
                videoPlayer.release();
            }
            videoPrepared = false;
            videoPlayer = new MediaPlayer();
            videoPlayer.setDataSource(audioPath);
            videoPlayer.setVolume(musicItem.volumeFactor, musicItem.volumeFactor);

            AudioAttributes.Builder builder = new AudioAttributes.Builder();
            builder.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC);
            builder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
            builder.setUsage(AudioAttributes.USAGE_MEDIA);
            videoPlayer.setAudioAttributes(builder.build());

            videoPlayer.setOnCompletionListener(videoCompletionListener);
            videoPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    videoPrepared = true;
                }
            });
            videoPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Optional; stopPreview calls it only when set.
     */
    private OnVideoPlayStopCallBack stopListener;

    public void setOnVideoPlayStopCallBack(OnVideoPlayStopCallBack listener) {
        this.stopListener = listener;
    }

    interface OnVideoPlayStopCallBack {
        void onPreviewStop();
    }

}
