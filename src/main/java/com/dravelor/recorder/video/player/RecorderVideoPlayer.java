/*
 * Plays a local video file through ExoPlayer into a GPUImage-driven GLSurfaceView, with an
 * optional background music clip in a separate MediaPlayer, timed subtitle stickers in a
 * ContainerView and per-segment playback speeds. loadVideo builds the player, music and metadata,
 * then layoutVideo, driven by onLayout once the container has a size, fits the views and creates
 * the renderer, whose surface callback attaches the video surface. The seek bar works in edited
 * time, and trim or removed-middle ranges from videoInfo map it to player time in seekTo and back
 * in updateProgress. Both ready and surfaceReady must hold before seeks or updateSeekBar do
 * anything, and the flags playRequested, userPaused, completed and atEnd decide whether
 * startPlayback may resume.
 */
package com.dravelor.recorder.video.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.ox.component.utils.thread.ThreadPool;
import com.ox.gpuimage.GPUImage;
import com.ox.gpuimage.GPUImageCropBgOESFilter;
import com.ox.gpuimage.IRenderCallback;
import com.dravelor.recorder.app.AppContext;
import com.dravelor.recorder.editstate.EditInfoHolder;
import com.dravelor.recorder.editstate.EditorSettings;
import com.dravelor.recorder.editstate.VideoEditPlayerInfo;
import com.dravelor.recorder.R;
import com.dravelor.recorder.bean.SpeedBean;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.dravelor.recorder.floatmenu.FloatBallManager;
import com.dravelor.recorder.video.container.ContainerView;
import com.dravelor.recorder.video.container.module.TimedTextSticker;
import com.dravelor.recorder.video.crop.CropView;
import com.dravelor.recorder.widget.SnippetSeekBar;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Abstract because the subclass supplies the layout; it must contain views with the ids
 * video_view, crop_view, video_view_container and container_subtitle, which the constructor looks
 * up right after inflatePlayerLayout.
 */
public abstract class RecorderVideoPlayer extends BaseMediaPlayer {

    /**
     * Created once, in initRenderer at the end of the first layoutVideo that gets past its size
     * checks; until then seekExoPosition does nothing.
     */
    protected GPUImage gpuImage;

    protected CropView cropView;

    /**
     * Encoded frame size from metadata, or from the first decoded frame when the metadata key
     * cannot be parsed.
     */
    private int frameWidth;

    private int frameHeight;

    private String sourcePath;

    /**
     * Display size is the frame size swapped for a 90 or 270 metadata rotation and scaled by the
     * crop rectangle; updateVideoSize and rotateVideo pass it to layoutVideo.
     */
    private int displayHeight;

    private int displayWidth;

    /**
     * Speed segments with nested ones removed and sorted by start time; speedIndex walks them as
     * progress advances.
     */
    private List<SpeedBean> speedBeans;

    private SimpleExoPlayer player;

    /**
     * While true, a click calls play() instead of the pause/resume toggle.
     */
    private boolean firstPlay = true;

    /**
     * Set when the user pauses by click; while it is set, startPlayback only clears savedPosition
     * and returns, so automatic resumes cannot restart playback.
     */
    private boolean userPaused;

    /**
     * Set when playback ends or a seek reaches the end; like userPaused, it blocks startPlayback
     * until a click clears it.
     */
    private boolean completed;

    /**
     * Index of the next speed segment to apply; reset to 0 by updateSpeedBeans and updateSeekBar
     * and recomputed by seekTo.
     */
    private int speedIndex = 0;

    /**
     * User rotation in degrees; rotateVideo advances it by 90 modulo 360, and a value of 90 or 270
     * makes layout swap width and height.
     */
    private int rotation;

    /**
     * Set on the first ready state after loadVideo; together with surfaceReady it gates seeking
     * and updateSeekBar.
     */
    private boolean ready;

    /**
     * True only between start and stop of a seek bar drag, so progress changes seek the player
     * only while the user drags.
     */
    private boolean seeking;

    /**
     * Keeps the ready-state setup in the player listener to the first ready state after each
     * loadVideo; later ready states after seeks or buffering skip it.
     */
    private boolean playbackStarted = false;

    /**
     * Play state captured when a drag starts, so the drag end knows whether to resume.
     */
    private boolean wasPlaying;

    private ContainerView subtitleView;

    private RecorderVideoPlayer.VideoPlayerCallback callback;

    private boolean subtitleEditable = false;

    private boolean autoLandscape = false;

    protected GLSurfaceView videoView;

    private RelativeLayout videoContainer;

    private BaseMediaController mediaController;

    /**
     * Rotation from the file's metadata, 0 when the file has none.
     */
    private int videoDegrees;

    /**
     * Container size recorded in onLayout; layoutVideo does nothing while either value is not
     * positive.
     */
    private int containerWidth;

    private int containerHeight;

    /**
     * View size from the last layoutVideo, after aspect fitting or the canvas ratio override.
     */
    private int fittedWidth;

    private int fittedHeight;

    /**
     * Duration in milliseconds from metadata; the seek bar range is derived from it.
     */
    private int durationMs;

    /**
     * True once the video surface has been attached to the current player.
     */
    private boolean surfaceReady;

    private VideoEditPlayerInfo videoInfo;

    /**
     * Set only from the music player's onPrepared callback; music is never started before it is
     * true.
     */
    private boolean musicPrepared;

    protected MediaPlayer musicPlayer;

    /**
     * isPlaying is derived from this flag rather than from the player, so every play, pause and
     * seek path must keep it in step with setPlayWhenReady.
     */
    private boolean playRequested = false;

    /**
     * Enables the play/pause toggle on clicks on the video view itself.
     */
    private boolean clickToStart = false;

    /**
     * Set when progress reaches or passes the end of the edited range; play and startPlayback then
     * reset the seek bar and music before starting again.
     */
    private boolean atEnd = false;

    /**
     * Kept after the renderer creates it so that a later loadVideo can attach it to the freshly
     * built player.
     */
    private Surface surface = null;

    /**
     * Player-time position to resume from; startPlayback only seeks when it is greater than 0, so
     * the initial -1 and a cleared 0 both mean no seek.
     */
    private long savedPosition = -1;

    public RecorderVideoPlayer(Context context) {
        this(context, null);
    }

    public RecorderVideoPlayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Order matters: the layout must be inflated before the view lookups, and bindListeners needs
     * those views and the media controller. The call to inflatePlayerLayout runs before any
     * subclass field initializers, so the subclass cannot rely on its own fields there.
     */
    public RecorderVideoPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflatePlayerLayout();
        videoView = findViewById(R.id.video_view);
        cropView = findViewById(R.id.crop_view);
        videoContainer = findViewById(R.id.video_view_container);
        subtitleView = findViewById(R.id.container_subtitle);
        subtitleView.setTouchable(subtitleEditable);

        bindListeners();
    }

    /**
     * Wires the video view click, the controller's pause button and the seek bar. The two click
     * handlers share one toggle: the first click plays from the beginning state, later clicks
     * pause with userPaused set or resume with both blocking flags cleared.
     */
    private void bindListeners() {
        mediaController = getMediaController();
        videoView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickToStart) {
                    if (firstPlay) {
                        userPaused = false;
                        completed = false;
                        play();
                        firstPlay = false;
                    } else {
                        if (isPlaying()) {
                            userPaused = true;
                            completed = false;
                            pauseAndSavePosition();
                        } else {
                            userPaused = false;
                            completed = false;
                            startPlayback();
                        }
                    }
                }
            }
        });
        mediaController.setOnPauseClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The controller's button only acts while the controller is shown.
                if (controllerVisible) {
                    if (firstPlay) {
                        userPaused = false;
                        completed = false;
                        play();
                        firstPlay = false;
                    } else {
                        if (isPlaying()) {
                            userPaused = true;
                            completed = false;
                            pauseAndSavePosition();
                        } else {
                            userPaused = false;
                            completed = false;
                            startPlayback();
                        }
                    }
                }
            }
        });

        mediaController.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // During a user drag each progress change seeks the player, so the picture follows
                // the thumb.
                if (seeking) {
                    seekTo(progress);
                }
                if (callback != null) {
                    callback.onSeekProgress(seekBar, progress);
                }

                // Speed changes are applied only on API 23 and up and only while playing.
                if (speedBeans == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    return;
                } else {
                    if (!isPlaying()) {
                        return;
                    } else {
                        // Applies at most one change per progress event. Example: one segment 1000
                        // to 3000 at speed 2; at progress 1200 the speed becomes 2; at 3100 the
                        // start check finds speed already 2 and falls through, the end check sets
                        // speed 1 and moves speedIndex to 1, so the segment is done.
                        if (speedIndex < speedBeans.size()) {
                            SpeedBean bean = speedBeans.get(speedIndex);
                            if (progress >= bean.getStartTime()) {
                                if (player.getPlaybackParameters() == null || player.getPlaybackParameters().speed != bean.getSpeed()) {
                                    PlaybackParameters pp = new PlaybackParameters(bean.getSpeed(), 1.0f);
                                    player.setPlaybackParameters(pp);
                                    return;
                                }
                            }
                            if (progress >= bean.getEndTime()) {
                                if (player.getPlaybackParameters() == null || player.getPlaybackParameters().speed != 1.0f) {
                                    PlaybackParameters p = new PlaybackParameters(1.0f, 1.0f);
                                    player.setPlaybackParameters(p);
                                    speedIndex++;
                                    return;
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The play state is captured before playback is stopped, otherwise
                // onStopTrackingTouch would always see a paused player.
                wasPlaying = isPlaying();
                playRequested = false;
                if (player != null) {
                    player.setPlayWhenReady(false);
                }
                if (musicPlayer != null) {
                    if (musicPlayer.isPlaying()) {
                        musicPlayer.pause();
                    }
                }
                // Stops the progress timers so updateProgress does not move the bar while the user
                // drags it.
                cancelTimers();
                seeking = true;
                if (callback != null) {
                    callback.onStartSeek(seekBar);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seeking = false;

                // 4: playback ended
                if (seekBar.getProgress() == mediaController.getProgressSeekBar().getMax() || player.getPlaybackState() == 4) {
                    wasPlaying = false;
                }
                if (wasPlaying) {
                    // startPlayback still refuses to resume while userPaused or completed is set.
                    startPlayback();
                }
                if (callback != null) {
                    callback.onStopSeek(seekBar);
                }
            }
        });
    }

    /**
     * Reloads everything for a new file: player, music, metadata, layout, subtitles and speed
     * segments. A file MediaMetadataRetriever cannot open makes readVideoMetadata throw, and the
     * exception leaves this method after the player has already been prepared.
     */
    public void loadVideo(String path, VideoEditPlayerInfo info) throws Exception {
        ready = false;
        musicPrepared = false;
        playbackStarted = false;
        sourcePath = path;
        videoInfo = info;

        try {
            Uri uri = Uri.fromFile(new File(sourcePath));
            prepareExoPlayer(uri);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // initRenderer builds the renderer only once, so when a surface is already held from an
        // earlier load it is attached to the new player here.
        if (player != null && surface != null) {
            player.setVideoSurface(surface);
            surfaceReady = true;
        }
        player.addListener(new Player.EventListener() {
            @Override
            public void onLoadingChanged(boolean isLoading) {

            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // The cases match ExoPlayer's STATE_READY (3) and STATE_ENDED (4).
                switch (playbackState) {
                    case 3: // ready
                        if (playbackStarted == false) {
                            ready = true;
                            // onReady fires here only when the surface is already attached;
                            // otherwise the renderer's surface callback fires it once it finds
                            // ready set.
                            if (callback != null && surfaceReady && ready) {
                                callback.onReady();
                            }
                            // Sets the seek bar range for the edit ranges, seeks to the start of
                            // the edited range and clears playRequested, so a loaded video starts
                            // paused.
                            updateSeekBar();
                            resetMusic();
                            // true is the value the pause paths (cancelTimers, stopTimers) pass,
                            // false the value used when playback starts.
                            mediaController.setPlayState(true);
                        }
                        playbackStarted = true;
                        break;
                    case 4: // ended
                        cancelTimers();
                        resetMusic();
                        if (callback != null) {
                            callback.onCompletion();
                        }
                        mediaController.showShareMenu();
                        // Marks completion so the next automatic resume is refused until a click
                        // clears it.
                        completed = true;
                        break;
                }
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {

            }

            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest) {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }

            @Override
            public void onPositionDiscontinuity() {

            }
        });
        prepareMusicPlayer();
        readVideoMetadata();
        updateVideoSize();

        updateSubtitles();

        updateSpeedBeans();
    }

    /**
     * Reapplies the stored rotation, or FloatBallManager.sFlags when videoInfo has no rotation
     * info, and relays out the view. In each branch a rotation of 90 or 270 passes height and
     * width swapped to layoutVideo.
     */
    public void updateVideoSize() {
        rotation =  0;
        if (videoInfo != null && videoInfo.rotationInfo!= null) {
            rotation = (rotation + videoInfo.rotationInfo.rotation) % 360;
        } else {
            rotation = FloatBallManager.sFlags;
        }
        if (!autoLandscape) {
            if (rotation == 90 || rotation == 270) {
                layoutVideo(displayHeight, displayWidth);
            } else {
                layoutVideo(displayWidth, displayHeight);
            }
        } else {
            if (displayWidth < displayHeight) {
                if (rotation == 90 || rotation == 270) {
                    layoutVideo(displayHeight, displayWidth);
                } else {
                    layoutVideo(displayWidth, displayHeight);
                }
            } else {
                if (rotation == 90 || rotation == 270) {
                    layoutVideo(displayHeight, displayWidth);
                } else {
                    layoutVideo(displayWidth, displayHeight);
                }
            }
        }
    }

    /**
     * With no stickers the view is emptied and hidden. Otherwise the stickers are added 300 ms
     * later; the delayed task checks videoInfo again because it may have been replaced or cleared
     * in the meantime.
     */
    public void updateSubtitles() {
        if (videoInfo == null || videoInfo.containerInfo == null || videoInfo.containerInfo.modules == null || videoInfo.containerInfo.modules.isEmpty()) {
            subtitleView.removeAll();
            subtitleView.setVisibility(GONE);
            return;
        }
        if (subtitleView.getVisibility()!= VISIBLE) {
            subtitleView.setVisibility(VISIBLE);
        }

        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (videoInfo == null || videoInfo.containerInfo == null || videoInfo.containerInfo.modules == null) {
                    return;
                }
                for (TimedTextSticker sticker : videoInfo.containerInfo.modules) {
                    subtitleView.addSticker(sticker, subtitleEditable);
                }
            }
        }, 300);

    }

    /**
     * With more than one segment, works on a copy: any segment whose range lies inside another's
     * is dropped, then the rest are sorted by start. Example: 0–5000, 1000–2000 and 6000–8000
     * leave 0–5000 and 6000–8000. Two segments with identical ranges each lie inside the other, so
     * both are dropped.
     */
    public void updateSpeedBeans() {
        speedIndex = 0;
        if (videoInfo != null && videoInfo.speedInfo != null && videoInfo.speedInfo.speeds != null && !videoInfo.speedInfo.speeds.isEmpty()) {
            List<SpeedBean> beans = videoInfo.speedInfo.speeds;
            if (beans.size() > 1) {
                speedBeans = new ArrayList<>();
                speedBeans.addAll(beans);
                ArrayList<SpeedBean> removeSpeedBeans = new ArrayList<>();
                for (SpeedBean b1 : beans) {
                    for (SpeedBean b2 : beans) {
                        if (b1 != b2) {
                            if (b1.getStartTime() >= b2.getStartTime() && b1.getEndTime() <= b2.getEndTime()) {
                                removeSpeedBeans.add(b1);
                            }
                        }
                    }
                }
                if (removeSpeedBeans.size() > 0) {
                    for (SpeedBean be : removeSpeedBeans) {
                        speedBeans.remove(be);
                    }
                }
                if (speedBeans.size() > 1) {
                    Collections.sort(speedBeans, speedComparator);
                }
            } else {
                // A single segment is used as is, so speedBeans then shares the list held by
                // videoInfo.
                speedBeans = beans;
            }
        }
    }

    /**
     * Rebuilds the music player for the first music item, releasing any earlier one, and prepares
     * it asynchronously. Exceptions are only printed; if setDataSource fails, musicPlayer stays
     * assigned but musicPrepared stays false, so it is never started.
     */
    public void prepareMusicPlayer() {
        try {
            VideoEditPlayerInfo.MusicItem musicItem = getMusicInfoBean();
            if (musicItem != null) {
                if (musicPlayer != null) {
                    musicPlayer.reset();
                    musicPlayer.release();
                }
                musicPrepared = false;
                musicPlayer = new MediaPlayer();
                musicPlayer.setDataSource(musicItem.musicPath);
                musicPlayer.setLooping(musicItem.looper);
                musicPlayer.setVolume(musicItem.musicVolume, musicItem.musicVolume);
                AudioAttributes.Builder builder = new AudioAttributes.Builder();
                builder.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC);
                builder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
                builder.setUsage(AudioAttributes.USAGE_MEDIA);
                musicPlayer.setAudioAttributes(builder.build());

                musicPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        musicPrepared = true;
                        if (musicPlayer != null) {
                            VideoEditPlayerInfo.MusicItem bean = getMusicInfoBean();
                            if (bean != null) {
                                int seekBarProgress = mediaController.getProgressSeekBar().getProgress();
                                // Seeks the music to the point matching the current seek bar
                                // position. Example: positionLeft 2000, music 1000 to 4000,
                                // progress 8000: offset 6000 % 3000 = 0, plus 1000 gives 1000.
                                // Before positionLeft or after positionRight it rests at the clip
                                // start.
                                if (seekBarProgress <= bean.positionLeft) {
                                    musicPlayer.seekTo((int) bean.musicStartTime);
                                } else if (seekBarProgress > bean.positionLeft && seekBarProgress <= bean.positionRight) {
                                    long musicPosition = seekBarProgress - bean.positionLeft;
                                    musicPlayer.seekTo((int) (musicPosition % (bean.musicEndTime - bean.musicStartTime) + bean.musicStartTime));
                                } else if (seekBarProgress > bean.positionRight) {
                                    musicPlayer.seekTo((int) bean.musicStartTime);
                                }
                                // Only music that starts at position 0 is started here; music
                                // starting later is left to updateProgress.
                                if (bean.positionLeft == 0 && isPlaying()) {
                                    musicPlayer.start();
                                    player.setVolume(bean.volumeFactor);
                                }
                            }
                        }
                    }
                });
                musicPlayer.prepareAsync();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns a fresh copy of the first music item on every call, or null when there is none. For
     * a non-looping clip positionRight is capped at positionLeft plus the clip length: left 2000,
     * right 9000, clip 1000 to 4000 gives right 5000.
     */
    private VideoEditPlayerInfo.MusicItem getMusicInfoBean() {
        VideoEditPlayerInfo.MusicItem musicItemBean = null;
        if (videoInfo != null && videoInfo.musicInfo != null && videoInfo.musicInfo.items != null && !videoInfo.musicInfo.items.isEmpty()) {
            VideoEditPlayerInfo.MusicItem musicInfo = videoInfo.musicInfo.items.get(0);
            if (musicInfo != null) {
                musicItemBean = new VideoEditPlayerInfo.MusicItem();
                musicItemBean.id = musicInfo.id;
                musicItemBean.musicPath = musicInfo.musicPath;
                musicItemBean.musicName = musicInfo.musicName;
                musicItemBean.musicStartTime = musicInfo.musicStartTime;
                musicItemBean.musicEndTime = musicInfo.musicEndTime;
                musicItemBean.positionLeft = musicInfo.positionLeft;
                if (musicInfo.looper) {
                    musicItemBean.positionRight = musicInfo.positionRight;
                } else {
                    long needTime = musicInfo.musicEndTime - musicInfo.musicStartTime;
                    if (musicInfo.positionRight - musicInfo.positionLeft <= needTime) {
                        musicItemBean.positionRight = musicInfo.positionRight;
                    } else {
                        musicItemBean.positionRight = musicInfo.positionLeft + needTime;
                    }
                }
                musicItemBean.musicVolume = musicInfo.musicVolume;
                musicItemBean.volumeFactor = musicInfo.volumeFactor;
                musicItemBean.looper = musicInfo.looper;
            }
        }
        return musicItemBean;
    }

    /**
     * Reads rotation, frame size and duration, and derives the display size. The rotation and size
     * values go through Integer.valueOf, so a rotation string that is not a number throws out of
     * loadVideo. videoInfo must not be null, since its cropInfo is read at the end.
     */
    private void readVideoMetadata() throws Exception {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(sourcePath);
        } catch (Exception e) {
            // Any failure to open the source is turned into a plain Exception that leaves
            // loadVideo.
            throw new Exception();
        }

        String rotation = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        if (rotation != null) {
            videoDegrees = Integer.valueOf(rotation);
        }
        FloatBallManager.sLastX = videoDegrees;
        Bitmap bitmap = null;
        try {
            frameWidth = Integer.valueOf(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
        } catch (Exception e) {
            // The first frame is decoded only when the width cannot be parsed; the height falls
            // back to the same bitmap, so if only the height fails it stays at its previous value.
            bitmap = mmr.getFrameAtTime();
            if (bitmap != null) {
                frameWidth = bitmap.getWidth();
            }
        }
        displayWidth = frameWidth;
        try {
            frameHeight = Integer.valueOf(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        } catch (Exception e) {
            if (bitmap != null) {
                frameHeight = bitmap.getHeight();
            }
        }
        displayHeight = frameHeight;

        String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        if (!TextUtils.isEmpty(duration)) {
            durationMs = Integer.valueOf(duration);
        }
        mmr.release();

        // Metadata rotation of 90 or 270 means the picture is shown upright with its sides
        // swapped.
        if (videoDegrees == 90 || videoDegrees == 270) {
            int temp = displayWidth;
            displayWidth = displayHeight;
            displayHeight = temp;
        }
        // The compound assignment truncates the float product to int: with crop edges 0.25 and
        // 0.75, a 1080 width becomes 540. No scaling happens while FloatBallManager.sDragging is
        // true.
        if (!FloatBallManager.sDragging && videoInfo.cropInfo!= null && videoInfo.cropInfo.cropRect != null) {
            displayWidth *= (videoInfo.cropInfo.cropRect.right - videoInfo.cropInfo.cropRect.left);
            displayHeight *= (videoInfo.cropInfo.cropRect.bottom - videoInfo.cropInfo.cropRect.top);
        }
    }

    /**
     * Fits the video inside the container keeping its aspect ratio, sizes the crop view the same
     * way and finally creates the renderer. It does nothing until onLayout has recorded a positive
     * container size and the video size is positive.
     */
    private void layoutVideo(int width, int height) {

        if (containerWidth <= 0 || containerHeight <= 0 || width <= 0 || height <= 0) {
            return;
        }

        EditorSettings.getInstance().setVideoSize(width, height);
        int vw = containerWidth;
        int vh = containerHeight;

        // Wider than the container means fit by width. Example: 1920x1080 in 1080x1920 gives 1080
        // wide and 1080/1920*1080 = 607.5, rounded to 608 high.
        if ((width * 1.0f / height) >= (vw * 1.0f / vh)) {
            fittedWidth = vw;
            fittedHeight = (int) (((fittedWidth * 1.0f / width) * height) + 0.5f);
        } else {
            fittedHeight = vh;
            fittedWidth = (int) (((fittedHeight * 1.0f / height) * width) + 0.5f);
        }
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
        lp.width = fittedWidth;
        lp.height = fittedHeight;

        VideoEditPlayerInfo editPlayerInfo = EditInfoHolder.getEditInfo();
        if (editPlayerInfo != null) {
            VideoEditPlayerInfo.CanvasInfo canvasInfo = editPlayerInfo.canvasInfo;
            if (canvasInfo != null) {
                if (canvasInfo.bitmap != null) {
                    // With a background canvas bitmap and the editor settings enabled, the canvas
                    // aspect ratio replaces the video's: ratio 1.0 in a 1080x1920 container gives
                    // 1080x1080, which is also stored as the output size.
                    if (EditorSettings.getInstance().isEnabled()) {
                        float ratio = canvasInfo.aspectRatio;
                        if ((vw * 1.0f / vh) > ratio * 1.0f) {
                            fittedHeight = vh;
                            fittedWidth = (int) (fittedHeight * 1.0f * ratio + 0.5f);
                        } else {
                            fittedWidth = vw;
                            fittedHeight = (int) (fittedWidth * 1.0f / ratio + 0.5f);
                        }
                        lp.width = fittedWidth;
                        lp.height = fittedHeight;
                        EditorSettings.getInstance().setOutputSize(fittedWidth, fittedHeight);
                    }
                }
            }
        }
        videoView.setLayoutParams(lp);

        if (cropView != null) {
            FrameLayout.LayoutParams lp1 = (FrameLayout.LayoutParams) cropView.getLayoutParams();
            lp1.width = fittedWidth;
            lp1.height = fittedHeight;
            cropView.setLayoutParams(lp1);
            cropView.setSize(fittedWidth, fittedHeight);
            if (videoInfo != null && videoInfo.cropInfo != null && videoInfo.cropInfo.cropRect != null) {
                cropView.setRectF(videoInfo.cropInfo.cropRect);
            }
        }

        // Runs on every layout but only builds the renderer the first time.
        initRenderer();
    }

    /**
     * Builds the GPUImage renderer with the crop/background OES filter, loads the canvas
     * background when the editor settings are enabled, and binds it to the GL view. Its surface
     * callback is what attaches the player's video output.
     */
    private void initRenderer() {
        if (gpuImage == null) {
            gpuImage = new GPUImage(getContext(), true);
            gpuImage.setFilter(new GPUImageCropBgOESFilter(), true);
            if (EditorSettings.getInstance().isEnabled()) {
                VideoEditPlayerInfo editPlayerInfo = EditInfoHolder.getEditInfo();
                if (editPlayerInfo != null) {
                    VideoEditPlayerInfo.CanvasInfo canvasInfo = editPlayerInfo.canvasInfo;
                    if (canvasInfo != null) {
                        gpuImage.setBgBitmap(canvasInfo.bitmap);
                    }
                }
            }
            gpuImage.setGLSurfaceView(videoView);
            gpuImage.setRenderCallback(new IRenderCallback() {
                @Override
                public void onSurfaceTextureCreated(SurfaceTexture surfaceTexture) {
                    if (videoView != null) {
                        videoView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
                    }
                    if (player != null) {
                        // The player writes into a Surface wrapped around the renderer's
                        // SurfaceTexture; the Surface is kept in the field for later loads.
                        surface = new Surface(surfaceTexture);
                        if (surface != null) {
                            player.setVideoSurface(surface);
                            surfaceReady = true;
                        } else {
                            surfaceReady = false;
                        }
                    }
                    ThreadPool.post(new Runnable() {
                        @Override
                        public void run() {
                            // Covers the case where the player reached the ready state before the
                            // surface existed, which kept the player listener from firing onReady.
                            if (callback != null && surfaceReady && ready) {
                                callback.onReady();
                            }
                            updateSeekBar();
                        }
                    });
                }

                @Override
                public void onFrameAvailable(long timeStamp) {

                }
            });
        }
    }

    /**
     * Reacts to the first layout and to size changes: the width comes from this view, the height
     * from the video container, so space used by other children is excluded. Subtitle bounds are
     * reset only on real size changes.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed || (containerWidth <= 0 && containerHeight <= 0)) {
            containerWidth = getWidth();
            containerHeight = videoContainer.getHeight();

            updateVideoSize();

            if (changed) {
                subtitleView.resetBounds();
                subtitleView.requestLayout();
                updateSubtitles();
            }
        }
    }

    /**
     * Starts from the current position; unlike startPlayback it ignores userPaused, completed and
     * savedPosition. From the ended state the seek bar and music are first reset to the start of
     * the edited range.
     */
    public void play() {
        if (player != null) {
            if (player.getPlaybackState() == 4 || atEnd) {
                updateSeekBar();
                resetMusic();
            }
            playRequested = true;
            firstPlay = false;
            player.setPlayWhenReady(true);
            // After 100 ms the player is seeked to its own current position and a GL render is
            // requested, so the view gets a fresh frame once playback has started.
            ThreadPool.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (player != null) {
                        player.seekTo(player.getCurrentPosition());
                    }
                    if (gpuImage != null) {
                        gpuImage.requestRender();
                    }
                }
            }, 100);

            if (musicPlayer != null) {
                if (musicPrepared) {
                    VideoEditPlayerInfo.MusicItem musicInfoBean = getMusicInfoBean();
                    if (musicInfoBean != null) {
                        // Only music that starts at position 0 is started here; later starts
                        // happen in updateProgress.
                        if (musicInfoBean.positionLeft == 0) {
                            musicPlayer.start();
                            player.setVolume(musicInfoBean.volumeFactor);
                        }
                    }
                }
            }
            restartProgressUpdates();


        }
    }

    /**
     * Does nothing when there is no player, so music is only released together with a player.
     */
    public void release() {
        if (player != null) {
            playRequested = false;
            player.release();
            player = null;
            if (musicPlayer != null) {
                musicPlayer.reset();
                musicPlayer.release();
                musicPlayer = null;
            }
            stopTimers();
        }
    }

    /**
     * Pauses only while playing. Unless the user paused, the player position is saved, moved into
     * the kept range: with trim 2000 to 8000 a position of 9000 becomes 2000; with 3000 to 5000
     * removed, a position of 3500 becomes 5000.
     */
    public void pauseAndSavePosition() {
        if (player != null && isPlaying()) {
            playRequested = false;

            if (!userPaused) {
                savedPosition = player.getCurrentPosition();

                if (videoInfo != null && videoInfo.trimInfo != null && videoInfo.trimInfo.hasRange()) {
                    int startTime = (int) videoInfo.trimInfo.startTime;
                    int endTime = (int) videoInfo.trimInfo.endTime;
                    if (savedPosition < startTime || savedPosition >= endTime) {
                        savedPosition = startTime;
                    }
                } else if (videoInfo != null && videoInfo.removeMidInfo != null && videoInfo.removeMidInfo.hasRange()) {
                    int startTime = (int) videoInfo.removeMidInfo.start;
                    int endTime = (int) videoInfo.removeMidInfo.end;
                    if (savedPosition >= startTime) {
                        savedPosition = endTime;
                    }
                }
            }
            player.setPlayWhenReady(false);
            if (musicPlayer != null) {
                if (musicPlayer.isPlaying()) {
                    musicPlayer.pause();
                    // The video's own volume is lowered while music plays, so it is restored to
                    // full whenever music stops.
                    player.setVolume(1.0f);
                }
            }
            cancelTimers();
        }
    }

    /**
     * The automatic resume path, used after drags, edit-range jumps and clicks. A user pause or
     * completion discards the saved position and refuses to play; otherwise playback resumes at
     * savedPosition when that is positive.
     */
    public void startPlayback() {
        if (userPaused) {
            savedPosition = 0;
            return;
        }
        if (completed) {
            savedPosition = 0;
            return;
        }
        if (player != null && !isPlaying()) {
            if (player.getPlaybackState() == 4 || atEnd) {
                updateSeekBar();
                resetMusic();
            }
            playRequested = true;
            if (savedPosition > 0) {
                player.seekTo(savedPosition);
                savedPosition = 0;
            }
            player.setPlayWhenReady(true);
            if (musicPlayer != null && musicPrepared) {
                VideoEditPlayerInfo.MusicItem musicInfoBean = getMusicInfoBean();
                if (musicInfoBean != null) {
                    int seekBarcurrent = mediaController.getProgressSeekBar().getProgress();
                    // Music starts only when the seek bar position lies inside the clip's placed
                    // range.
                    if (seekBarcurrent >= musicInfoBean.positionLeft && seekBarcurrent <= musicInfoBean.positionRight) {
                        musicPlayer.start();
                        player.setVolume(musicInfoBean.volumeFactor);
                    }
                }
            }

            showAndResetTimers();
        }
    }

    /**
     * Called from the constructor before the view lookups; it must inflate a layout containing the
     * ids used there, without touching subclass fields.
     */
    protected abstract void inflatePlayerLayout();

    /**
     * While playing, subtitle stickers cannot be touched and the controller shows the playing
     * state.
     */
    @Override
    protected void restartProgressUpdates() {
        super.restartProgressUpdates();
        mediaController.setPlayState(false);

        subtitleView.setTouchable(false);
        subtitleView.clear();
    }

    /**
     * When playback stops, subtitles become touchable again only if editing is enabled.
     */
    @Override
    protected void stopTimers() {
        super.stopTimers();
        mediaController.setPlayState(true);
        if (subtitleEditable) {
            subtitleView.setTouchable(true);
            subtitleView.refresh();
        }
    }

    @Override
    protected void cancelTimers() {
        super.cancelTimers();
        mediaController.setPlayState(true);
        if (subtitleEditable) {
            subtitleView.setTouchable(true);
            subtitleView.refresh();
        }
    }

    @Override
    protected void showAndResetTimers() {
        super.showAndResetTimers();
        mediaController.setPlayState(false);

        subtitleView.setTouchable(false);
        subtitleView.clear();
    }

    public void pause() {
        if (player != null) {
            playRequested = false;
            player.setPlayWhenReady(false);
            if (musicPlayer != null) {
                if (musicPlayer.isPlaying()) {
                    musicPlayer.pause();
                    player.setVolume(1.0f);
                }
            }
            cancelTimers();
        }
    }

    /**
     * Takes a seek bar position in edited time, stops playback when it is the bar's end, and moves
     * player, music and subtitles to match. Nothing moves while the controller, its seek bar or
     * the player is missing.
     */
    public void seekTo(int progress) {
        atEnd = false;
        if (mediaController == null || mediaController.getProgressSeekBar() == null || player == null) {
            return;
        }
        // The speed walk restarts at the first segment not yet ended, at normal speed; the
        // progress listener applies that segment's speed once the position enters it.
        speedIndex = 0;
        if (speedBeans != null) {
            while (speedIndex < speedBeans.size() && speedBeans.get(speedIndex).getEndTime() <= progress) {
                speedIndex++;
            }
            player.setPlaybackParameters(new PlaybackParameters(1.0f, 1.0f));
        }
        // The bar's maximum counts as the end: playback stops and completed is set, so a later
        // startPlayback refuses to run.
        if (progress == mediaController.getProgressSeekBar().getMax()
                || player.getPlaybackState() == 4) {
            atEnd = true;
            playRequested = false;
            completed = true;
            player.setPlayWhenReady(false);
            if (musicPlayer != null) {
                if (musicPlayer.isPlaying()) {
                    musicPlayer.pause();
                    player.setVolume(1.0f);
                }
            }
            cancelTimers();
        }

        // Maps edited time to player time. Trim starting at 2000: progress 1500 seeks to 3500.
        // With 3000 to 5000 removed: progress 3000 stays 3000, progress 4000 seeks to 6000.
        if (videoInfo != null && videoInfo.trimInfo != null && videoInfo.trimInfo.hasRange()) {
            seekExoPosition((int) (progress + videoInfo.trimInfo.startTime));
        } else if (videoInfo != null && videoInfo.removeMidInfo != null && videoInfo.removeMidInfo.hasRange()) {
            if (progress <= videoInfo.removeMidInfo.start) {
                seekExoPosition(progress);
            } else {
                seekExoPosition((int) (progress + videoInfo.removeMidInfo.end - videoInfo.removeMidInfo.start));
            }
        } else {
            seekExoPosition(progress);
        }

        mediaController.updateProgress(progress, mediaController.getProgressSeekBar().getMax());
        if (musicPlayer != null) {
            VideoEditPlayerInfo.MusicItem bean = getMusicInfoBean();
            if (bean != null) {
                if (progress <= bean.positionLeft) {
                    musicPlayer.seekTo((int) bean.musicStartTime);
                } else if (progress > bean.positionLeft && progress <= bean.positionRight) {
                    long musicPosition = progress - bean.positionLeft;
                    musicPlayer.seekTo((int) (musicPosition % (bean.musicEndTime - bean.musicStartTime) + bean.musicStartTime));
                } else if (progress > bean.positionRight) {
                    musicPlayer.seekTo((int) bean.musicStartTime);
                }
            }
        }
        subtitleView.setCurrentVideoPosition(progress);
    }

    /**
     * Seeks are dropped until player, renderer, surface and first ready state all exist; a render
     * is requested so a paused view shows the new frame.
     */
    public void seekExoPosition(int position) {
        if (player != null && gpuImage != null && surfaceReady && ready) {
            player.seekTo((long) position);
            gpuImage.requestRender();
        }
    }

    /**
     * Playing means play was requested and the player has not ended, not ExoPlayer's own playing
     * state.
     */
    @Override
    public boolean isPlaying() {
        return playRequested && player.getPlaybackState() != 4;
    }

    /**
     * Drops trim and removed-range edits, pauses, then resets the bar to the full duration;
     * videoInfo must not be null.
     */
    public void clearEditing() {
        videoInfo.removeMidInfo = null;
        videoInfo.trimInfo = null;
        pause();
        updateSeekBar();
    }

    /**
     * Copies new music settings into videoInfo or, for null, removes the music and restores the
     * video volume. prepareMusicPlayer then rebuilds the player, or does nothing when no item
     * remains.
     */
    public void setMusicInfo(VideoEditPlayerInfo.MusicInfo musicInfo) {
        if (musicInfo != null) {
            if (videoInfo.musicInfo == null) {
                videoInfo.musicInfo = new VideoEditPlayerInfo.MusicInfo();
            }
            videoInfo.musicInfo.copyFrom(musicInfo);
        } else {
            videoInfo.musicInfo = null;
            if (musicPlayer != null) {
                musicPlayer.reset();
                musicPlayer.release();
                musicPlayer = null;
                musicPrepared = false;
                if (player != null) {
                    player.setVolume(1.0f);
                }
            }
        }
        prepareMusicPlayer();
    }

    /**
     * Adds the sticker to videoInfo, creating the container lazily, then reloads all stickers into
     * the view through updateSubtitles.
     */
    public void addSubtitle(TimedTextSticker sticker) {
        if (videoInfo.containerInfo == null) {
            videoInfo.containerInfo = new VideoEditPlayerInfo.ContainerInfo();
            videoInfo.containerInfo.modules = new ArrayList<>();
        }
        videoInfo.containerInfo.modules.add(sticker);
        updateSubtitles();
    }

    /**
     * Puts an edited subtitle in place of the one with the same id, or adds it when it is new.
     */
    public void updateSubtitle(TimedTextSticker sticker) {
        // Matching compares getDuration() values; the first equal one is replaced and re-added to
        // the view, and an unmatched sticker goes through addSubtitle.
        if (videoInfo.containerInfo != null && videoInfo.containerInfo.modules != null) {
            List<TimedTextSticker> modules = videoInfo.containerInfo.modules;
            for (int i = 0; i < modules.size(); i++) {
                if (modules.get(i).getDuration() == sticker.getDuration()) {
                    modules.set(i, sticker);
                    subtitleView.addSticker(sticker, subtitleEditable);
                    return;
                }
            }
        }
        addSubtitle(sticker);
    }

    /**
     * Resets to the start of the edited range: speed back to normal, playRequested cleared, bar at
     * 0 with the edited length as maximum. Trim 2000 to 8000 gives max 6000 and seeks the player
     * to 2000; removing 3000 to 5000 from 10000 gives max 8000 and seeks to 0, or to the range end
     * when the removed range starts at 0.
     */
    public void updateSeekBar() {
        if (ready && surfaceReady) {
            playRequested = false;
            speedIndex = 0;
            if (speedBeans != null && player != null) {
                player.setPlaybackParameters(new PlaybackParameters(1.0f, 1.0f));
            }

            int startPosition = 0;
            int endPosition = durationMs;
            if (videoInfo != null && videoInfo.trimInfo != null && videoInfo.trimInfo.hasRange()) {
                int startTime = (int) videoInfo.trimInfo.startTime;
                seekExoPosition(startTime);
                endPosition = (int) (videoInfo.trimInfo.endTime - startTime);
            } else if (videoInfo != null && videoInfo.removeMidInfo != null && videoInfo.removeMidInfo.hasRange()) {
                int startTime = (int) videoInfo.removeMidInfo.start;
                int endTime = (int) videoInfo.removeMidInfo.end;
                seekExoPosition(startTime == 0 ? endTime : 0);
                endPosition = durationMs - endTime + startTime;
            } else {
                seekExoPosition(0);
            }

            mediaController.setMax(endPosition);
            mediaController.updateProgress(startPosition, endPosition);
        }
    }

    /**
     * Pauses the music, restores the video volume and rewinds the music to its clip start.
     */
    private void resetMusic() {
        if (musicPlayer != null) {
            if (musicPlayer.isPlaying()) {
                musicPlayer.pause();
                player.setVolume(1.0f);
            }
            VideoEditPlayerInfo.MusicItem musicInfoBean = getMusicInfoBean();
            if (musicInfoBean != null) {
                musicPlayer.seekTo((int) musicInfoBean.musicStartTime);
            }
        }
    }

    /**
     * Progress hook: converts the player position into edited time, handles leaving the kept
     * range, keeps music in step and updates subtitles and the seek bar.
     */
    @Override
    protected void updateProgress() {
        if (player != null && mediaController != null) {
            int position = (int) player.getCurrentPosition();

            int endPosition = durationMs;
            atEnd = false;

            if (videoInfo != null && videoInfo.trimInfo != null && videoInfo.trimInfo.hasRange()) {
                int startTime = (int) videoInfo.trimInfo.startTime;
                int endTime = (int) videoInfo.trimInfo.endTime;
                // Before the trim start, playback is restarted from the trim start:
                // pauseAndSavePosition clamps the saved position to it (1000 becomes 2000 for trim
                // 2000 to 8000), and startPlayback seeks there.
                if (position < startTime) {
                    pauseAndSavePosition();
                    updateSeekBar();
                    resetMusic();
                    startPlayback();
                    return;
                }

                // Past the trim end, playback stops as completed and the bar shows the end.
                if (position >= endTime) {
                    atEnd = true;
                    completed = true;
                    pauseAndSavePosition();
                    mediaController.setMax(endTime - startTime);
                    mediaController.updateProgress(position - startTime, endTime - startTime);
                    return;
                }

                position = position - startTime;
                endPosition = endTime - startTime;
            } else if (videoInfo != null && videoInfo.removeMidInfo != null && videoInfo.removeMidInfo.hasRange()) {
                int startTime = (int) videoInfo.removeMidInfo.start;
                int endTime = (int) videoInfo.removeMidInfo.end;
                // A player position inside the removed range is paused and moved to its end.
                // Example: 3000 to 5000 removed from 10000: player 6000 shows as 4000 of 8000.
                if (position > startTime && position < endTime) {
                    // jump over the removed middle part
                    pauseAndSavePosition();
                    seekExoPosition(endTime);
                    // With less than 50 ms left after the removed range, playback is not resumed
                    // and the bar shows the end.
                    if (durationMs - endTime < 50) {
                        position = durationMs - endTime + startTime;
                    } else {
                        startPlayback();
                        return;
                    }
                } else if (position >= endTime) {
                    position = position - endTime + startTime;
                }
                endPosition = startTime + (durationMs - endTime);
            }

            // Past the end of the edited range, playback stops and the position is clamped to the
            // end.
            if (position > endPosition) {
                atEnd = true;
                playRequested = false;

                player.setPlayWhenReady(false);
                if (musicPlayer != null) {
                    if (musicPlayer.isPlaying()) {
                        musicPlayer.pause();
                        player.setVolume(1.0f);
                    }
                }
                cancelTimers();
                position = endPosition;
            }
            if (musicPlayer != null) {
                if (musicPrepared) {
                    VideoEditPlayerInfo.MusicItem musicInfoBean = getMusicInfoBean();
                    if (musicInfoBean != null) {
                        // Music plays only while the position is strictly inside the placed range
                        // and pauses past its end; before positionLeft it is left as it is.
                        if (position > musicInfoBean.positionLeft && position < musicInfoBean.positionRight) {
                            if (!musicPlayer.isPlaying()) {
                                musicPlayer.start();
                                player.setVolume(musicInfoBean.volumeFactor);
                            }
                        } else if (position > musicInfoBean.positionRight) {
                            if (musicPlayer.isPlaying()) {
                                musicPlayer.pause();
                                player.setVolume(1.0f);
                            }
                        }
                        // A looping clip is kept within its start and end by jumping back to the
                        // start whenever the music position leaves that window.
                        if (musicInfoBean.looper) {
                            int current = musicPlayer.getCurrentPosition();
                            if (current < musicInfoBean.musicStartTime) {
                                musicPlayer.seekTo((int) musicInfoBean.musicStartTime);
                            } else if (current > musicInfoBean.musicEndTime) {
                                musicPlayer.seekTo((int) musicInfoBean.musicStartTime);
                            }
                        }
                    }
                }
            }

            if (subtitleView != null) {
                subtitleView.setCurrentVideoPosition(position);
            }
            mediaController.setMax(endPosition);
            mediaController.updateProgress(position, endPosition);
        }
    }

    /**
     * Turns the view by 90 degrees, stores the result in videoInfo and in FloatBallManager.sFlags
     * and sLastY, relays out with width and height swapped for 90 or 270, and reloads the
     * subtitles. videoInfo must not be null.
     */
    public void rotateVideo() {
        rotation = (rotation + 90) % 360;
        FloatBallManager.sFlags =  rotation;
        if (videoInfo.rotationInfo == null) {
            videoInfo.rotationInfo = new VideoEditPlayerInfo.RotationInfo();
        }
        videoInfo.rotationInfo.rotation = rotation;
        subtitleView.resetBounds();
        FloatBallManager.sLastY = rotation;
        if (!autoLandscape) {
            if (rotation == 90 || rotation == 270) {
                layoutVideo(displayHeight, displayWidth);
            } else {
                layoutVideo(displayWidth, displayHeight);
            }
        } else {
            if (displayWidth < displayHeight) {
                if (rotation == 90 || rotation == 270) {
                    layoutVideo(displayHeight, displayWidth);
                } else {
                    layoutVideo(displayWidth, displayHeight);
                }
            } else {
                if (rotation == 90 || rotation == 270) {
                    layoutVideo(displayHeight, displayWidth);
                } else {
                    layoutVideo(displayWidth, displayHeight);
                }
            }
        }

        updateSubtitles();
    }

    /**
     * Saves the position on detach so a later startPlayback can resume there.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        pauseAndSavePosition();
    }

    /**
     * Subtitle positions follow manual updates only while paused; during playback updateProgress
     * drives them.
     */
    public void updateSubtitlePosition(long time) {
        if (!isPlaying()) {
            subtitleView.updatePosition(time);
        }
    }

    public void clearSubtitleView() {
        subtitleView.clearSelection();
    }

    /**
     * Removes the first module whose getDuration() equals the argument. The break right after
     * remove is needed: continuing a for-each over a list such as ArrayList after a removal throws
     * ConcurrentModificationException.
     */
    public void removeSubtitle(long sub) {
        if (videoInfo.containerInfo != null && videoInfo.containerInfo.modules != null && !videoInfo.containerInfo.modules.isEmpty()) {
            for (TimedTextSticker module : videoInfo.containerInfo.modules) {
                if (module.getDuration() == sub) {
                    videoInfo.containerInfo.modules.remove(module);
                    break;
                }
            }
        }
        subtitleView.removeSticker(sub);
    }

    public void selectSubtitle(long id) {
        subtitleView.selectSticker(id);
    }

    /**
     * The snippet's subtitle takes the snippet's range and becomes the selected one. A null
     * snippet changes nothing.
     */
    public void selectSubtitle(SnippetSeekBar.Snippet snippet) {
        if (snippet != null) {
            setSubtitleRange(snippet);
            subtitleView.selectSticker(snippet.id);
        }
    }

    /**
     * The snippet's long bounds are narrowed to int before the range is set.
     */
    public void setSubtitleRange(SnippetSeekBar.Snippet snippet) {
        if (snippet != null) {
            int left = (int) snippet.start;
            int right = (int) snippet.end;
            subtitleView.setStickerRange(snippet.id, left, right);
        }
    }

    public void setSubtitleViewListener(ContainerView.ContainerListener listener) {
        subtitleView.setContainerListener(listener);
    }

    public void setVideoPlayerCallBack(RecorderVideoPlayer.VideoPlayerCallback callback) {
        this.callback = callback;
    }

    /**
     * Copies the view's current stickers back into videoInfo before returning it; when the view
     * has none, videoInfo's existing modules are kept.
     */
    public VideoEditPlayerInfo getPlayerInfo() {
        List<TimedTextSticker> beans = subtitleView.getSubtitleBeans();
        if (beans != null && !beans.isEmpty()) {
            if (videoInfo.containerInfo == null) {
                videoInfo.containerInfo = new VideoEditPlayerInfo.ContainerInfo();
            }
            videoInfo.containerInfo.modules = subtitleView.getSubtitleBeans();
        }
        return videoInfo;
    }

    public void setSubtitleEditable(boolean b) {
        subtitleEditable = b;
        subtitleView.setTouchable(b);
    }

    /**
     * Player time, which differs from getShowProgress (edited time on the seek bar) whenever a
     * trim or removed range is set.
     */
    public int getRealProgress() {
        return player !=null? (int) player.getCurrentPosition() : 0;
    }

    public int getShowProgress() {
        return (mediaController != null && mediaController.getProgressSeekBar() != null)? mediaController.getProgressSeekBar().getProgress() : 0;
    }

    public void setAutoLandscape(boolean fixRotation90) {
        this.autoLandscape = fixRotation90;
    }

    public ContainerView getSubtitleView() {
        return subtitleView;
    }

    public int getDuration() {
        return durationMs;
    }

    public int getVideoDegrees() {
        return videoDegrees;
    }

    /**
     * Builds a new ExoPlayer for the file, releasing the old one first. The FileDataSource is
     * opened up front so getUri() can supply the source's URI, and the factory hands out that same
     * opened instance. An open failure is only printed. Stream type 3 is
     * AudioManager.STREAM_MUSIC.
     */
    private void prepareExoPlayer(Uri uri) {
        if (player != null) {
            player.release();
        }
        player = com.google.android.exoplayer2.ExoPlayerFactory.newSimpleInstance(AppContext.getAppContext(), new DefaultTrackSelector(), new com.google.android.exoplayer2.DefaultLoadControl());
        DataSpec dataSpec = new DataSpec(uri);
        final FileDataSource fileDataSource = new FileDataSource();
        try {
            fileDataSource.open(dataSpec);
        } catch (FileDataSource.FileDataSourceException e) {
            e.printStackTrace();
        }

        com.google.android.exoplayer2.upstream.DataSource.Factory factory = new com.google.android.exoplayer2.upstream.DataSource.Factory() {
            @Override
            public com.google.android.exoplayer2.upstream.DataSource createDataSource() {
                return fileDataSource;
            }
        };
        com.google.android.exoplayer2.source.ExtractorMediaSource audioSource = new com.google.android.exoplayer2.source.ExtractorMediaSource(fileDataSource.getUri(), factory, new com.google.android.exoplayer2.extractor.DefaultExtractorsFactory(), null, null);
        player.setAudioStreamType(3);
        player.prepare(audioSource);
    }

    public void setClick2Start(boolean b) {
        this.clickToStart = b;
    }

    public CropView getCropView() {
        return cropView;
    }

    /**
     * Before the first layout there is no renderer yet; initRenderer then reads the background.
     */
    public void setBgBitmap(Bitmap bitmap) {
        if (gpuImage != null) {
            gpuImage.setBgBitmap(bitmap);
        }
    }

    /**
     * onReady comes from whichever of the two paths, player listener or surface callback, finds
     * both ready and surfaceReady set. The seek methods mirror the seek bar's drag events, and
     * onCompletion fires when the player ends.
     */
    public interface VideoPlayerCallback {
        public void onReady();
        public void onStartSeek(SeekBar seekBar);
        public void onSeekProgress(SeekBar seekBar, int progress);
        public void onCompletion();
        public void onStopSeek(SeekBar seekBar);
    }

    /**
     * Orders speed segments by ascending start time for updateSpeedBeans.
     */
    Comparator<SpeedBean> speedComparator = new Comparator() {
        @Override
        public int compare(Object o1, Object o2) {
            return compareSpeedBeans((SpeedBean)o1, (SpeedBean) o2);
        }

        public int compareSpeedBeans(SpeedBean o1, SpeedBean o2) {
            return (o1.getStartTime() > o2.getStartTime() ? 1 : -1);
        }
    };
}
