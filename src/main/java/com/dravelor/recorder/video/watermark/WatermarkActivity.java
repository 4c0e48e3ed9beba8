/*
 * Plays a video through a GPU-rendered preview, lets the user place timed stickers over it, and
 * writes the video with those stickers drawn in to a new MP4. onCreate reads the path from the
 * intent and the file's metadata, fits the preview to the screen, and then builds the GPUImage
 * view. Its SurfaceTexture callback creates, prepares and starts the MediaPlayer. A main-thread
 * handler polls the player every 10 ms to move the seek bar, and each seek bar change passes the
 * position to the ContainerView so stickers appear at the right time. Saving releases the player
 * and runs a VideoComposer on a pool thread, which asks ActivityFrameSource for one overlay bitmap
 * per frame and opens the success screen on completion.
 */
package com.dravelor.recorder.video.watermark;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.airbnb.lottie.LottieAnimationView;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.ox.component.utils.thread.ThreadPool;
import com.ox.gpuimage.GPUImage;
import com.ox.gpuimage.GPUImageFilterGroup;
import com.ox.gpuimage.GPUImageOESFilter;
import com.ox.gpuimage.IRenderCallback;
import com.ox.gpuimage.Rotation;
import com.ox.gpuimage.util.LocationUtil;
import com.dravelor.recorder.R;
import com.dravelor.recorder.XActivity;
import com.dravelor.recorder.utils.DensityUtil;
import com.dravelor.recorder.utils.ToastUtils;
import com.dravelor.recorder.encode.VideoComposer;
import com.dravelor.recorder.event.RefreshEvent;
import com.dravelor.recorder.utils.VideoConfig;
import com.dravelor.recorder.video.VideoEditSuccessActivity;
import com.dravelor.recorder.video.container.BitmapProviderFilter;
import com.dravelor.recorder.video.container.ContainerView;
import com.dravelor.recorder.video.container.emoji.OnStickerActionListener;
import com.dravelor.recorder.video.container.emoji.StickerManager;
import com.dravelor.recorder.video.container.emoji.StickerState;
import com.dravelor.recorder.video.container.emoji.ui.StickerView;
import com.dravelor.recorder.video.container.module.EmojiBean;
import com.dravelor.recorder.video.videotrimmer.view.VideoFrameListView;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WatermarkActivity extends XActivity {
    /**
     * Static, so every new instance's onCreate overwrites it, and the background save thread reads
     * it.
     */
    public static String videoPath;
    /**
     * Every save writes to this one fixed file name in the video directory.
     */
    public static String resultPath = VideoConfig.getVideoDir()
            + File.separator + "result.mp4";
    @BindView(R.id.play_surfaceView)
    GLSurfaceView mSurfaceView;
    @BindView(R.id.intercept_layout)
    ViewGroup mViewRoot;
    @BindView(R.id.btn_play)
    ImageView mBtnPlay;
    @BindView(R.id.loading_view)
    LottieAnimationView mLoadingView;
    @BindView(R.id.container_view)
    ContainerView mContainerView;
    @BindView(R.id.magic_gif_seek_bar)
    SeekBar mSeekBar;
    @BindView(R.id.list_view)
    RecyclerView mRv;
    @BindView(R.id.frameList)
    VideoFrameListView mFrameList;
    private GPUImage gpuImage;
    /**
     * Duration in ms from the metadata; it sets the seek bar maximum and each added sticker's base
     * duration.
     */
    private Long durationMs;
    private String[] location;
    /**
     * The original sizes hold the upright full-size frame for the composer. The video sizes start
     * as the same frame size and become the on-screen preview size after computeVideoSize.
     */
    int originalWidth;
    int videoWidth;
    int originalHeight;
    int videoHeight;
    private int rotation;//video rotation
    private int bitrate;
    MediaPlayer mediaPlayer;
    /**
     * Each message re-posts message 6 after 10 ms and then updates, so one message keeps a poll
     * loop alive. The loop ends only when pausePlayback removes message 6 or onDestroy clears the
     * queue.
     */
    private Handler progressHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            progressHandler.sendEmptyMessageDelayed(6, 10);
            updateProgress();
        }
    };

    private void updateProgress() {
        // The player exists only after the GL surface texture is created, and saving sets it back
        // to null.
        if (mediaPlayer != null) {
            int currentPosition = mediaPlayer.getCurrentPosition();
            mSeekBar.setProgress(currentPosition);
        }

    }

    private void readVideoPath() {
        videoPath = getIntent().getStringExtra("VIDEO_PATH");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watermark);
        EventBus.getDefault().register(this);
        ButterKnife.bind(this);
        readVideoPath();

        // Any exception while reading metadata, such as missing width, height or duration,
        // finishes the activity before any view setup.
        try {
            readVideoMetadata();
        } catch (Exception e) {
            finish();
            return;
        }
        mFrameList.setVideo(Uri.parse(videoPath));
        // The order matters: sizing needs the metadata, the layout needs the computed size, and
        // the seek bar needs durationMs.
        computeVideoSize();
        adjustVideoLayout();
        setupGpuImage();
        setupSeekBar();
        setupRecyclerView();
        mContainerView.setHaveSetting(false);
        // The manager must exist before toggleStickerView hands it to the inflated sticker panel.
        stickerManager = new StickerManager(this);
        stickerManager.setOnStickerActionListener(stickerCallback);
        toggleStickerView();

    }

    private void setupRecyclerView() {
        emojiAdapter = new StickerTimeAdapter();
        mRv.setLayoutManager(new LinearLayoutManager(this));
        mRv.setAdapter(emojiAdapter);
    }

    private void setupSeekBar() {
        // The maximum is the duration in ms, so progress values match MediaPlayer positions in ms.
        mSeekBar.setMax(new Long(durationMs).intValue());
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only a drag pauses and seeks. The poll loop's setProgress calls arrive with
                // fromUser false and only move the overlay time.
                if (mediaPlayer != null && fromUser) {
                    mediaPlayer.pause();
                    mediaPlayer.seekTo(progress);
                }

                if (progress == 0){
                    mContainerView.setCurrentVideoPosition(0);
                }else {
                    mContainerView.setCurrentVideoPosition(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            @Instrumented
            public void onStopTrackingTouch(SeekBar seekBar) {
                VdsAgent.onStopTrackingTouch(this, seekBar);
            }
        });
    }

    /**
     * Setting the field to null makes the play button, the poll loop and onStop skip the player
     * afterward.
     */
    private void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * The loading view stays up until the composer reports completion or its constructor or start
     * throws IOException.
     */
    private void saveVideo() {
        showLoading();
        releaseMediaPlayer();

        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // Each decoded frame goes through the OES filter and then the bitmap filter, which
                // gets that frame's overlay from ActivityFrameSource.
                GPUImageFilterGroup group = new GPUImageFilterGroup();
                group.addFilter(new GPUImageOESFilter());
                BitmapProviderFilter filter = new BitmapProviderFilter(new ActivityFrameSource
                        (WatermarkActivity.this));
                filter.setNeedRecycle(true);
                group.addFilter(filter);

                File result = new File(resultPath);
                VideoComposer composer = null;
                try {
                    // The composer gets the upright full-size frame, plus the source rotation,
                    // bitrate and location read in readVideoMetadata.
                    composer = new VideoComposer(new File(videoPath),
                            result, group, originalWidth, originalHeight, rotation, bitrate, location, new VideoComposer
                            .ProgressListener() {
                        @Override
                        public void onProgress(final float progress) {
                        }

                        @Override
                        public void onComplete(File file) {
                            // runOnUiThread keeps the view and activity calls on the main thread,
                            // whatever thread reports completion.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideLoading();
                                    VideoEditSuccessActivity.start(WatermarkActivity.this, resultPath);
                                    finish();
                                }
                            });
                        }
                    });
                    composer.start();
                } catch (IOException e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            ToastUtils.showToast(R.string.failed_to_save);
                        }
                    });
                }
            }
        });

    }

    @OnClick({R.id.btn_show_sticker_view, R.id.btn_show_save, R.id.btn_back, R.id.btn_play})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_show_sticker_view:
                toggleStickerView();
                break;
            case R.id.btn_show_save:
                saveVideo();
                break;
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_play:
                // If no player exists yet, or it was released for saving, the tap does nothing.
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        pausePlayback();
                    } else {
                        startPlayback();
                    }
                }
                break;
        }
    }

    private void startPlayback() {
        mediaPlayer.start();
        mBtnPlay.setImageResource(R.drawable.icon_player_stop);
        // Starts the poll loop that drives the seek bar.
        progressHandler.sendEmptyMessageDelayed(6, 10);
    }

    private void pausePlayback() {
        mediaPlayer.pause();
        mBtnPlay.setImageResource(R.drawable.icon_player_start);
        // Removing the one pending message 6 ends the poll loop.
        progressHandler.removeMessages(6);
    }

    private void adjustVideoLayout() {
        // The cast requires the intercept layout's parent to be a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mViewRoot.getLayoutParams();
        layoutParams.height = videoHeight;
        layoutParams.width = videoWidth;
        mViewRoot.setLayoutParams(layoutParams);
    }

    /**
     * Rotation and bitrate are optional and stay 0 when absent. Width, height and duration are
     * required: a missing value makes valueOf throw, and onCreate then finishes the activity.
     */
    private void readVideoMetadata() {
        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
        metaRetriever.setDataSource(videoPath);
        String degree_ = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        if (degree_ != null) {
            rotation = Integer.valueOf(degree_);
        }
        String bitrate_ = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
        if (bitrate_ != null) {
            bitrate = Integer.valueOf(bitrate_);
        }

        videoWidth = Integer.valueOf(metaRetriever.extractMetadata(MediaMetadataRetriever
                .METADATA_KEY_VIDEO_WIDTH));
        // The original sizes are the full-size frame passed to the composer and used for the
        // overlay bitmaps. The rotation swap below turns them upright along with the preview sizes.
        originalWidth = videoWidth;
        videoHeight = Integer.valueOf(metaRetriever.extractMetadata(MediaMetadataRetriever
                .METADATA_KEY_VIDEO_HEIGHT));
        originalHeight = videoHeight;

        durationMs = Long.valueOf(metaRetriever.extractMetadata(MediaMetadataRetriever
                .METADATA_KEY_DURATION));


        this.location = LocationUtil.parseLocation(metaRetriever.extractMetadata(MediaMetadataRetriever
                .METADATA_KEY_LOCATION));
        try {
            metaRetriever.release();
        } catch (java.io.IOException ignored) {
            // release() declares IOException from API 29 on; nothing is left to free here
        }

        // For 90 and 270 degrees the displayed frame is transposed, so the preview width and
        // height are swapped, and the composer gets the upright size.
        if (rotation == 90 || rotation == 270) {
            int width = videoWidth;
            videoWidth = videoHeight;
            videoHeight = width;
            originalWidth = videoWidth;
            originalHeight = videoHeight;
        }
    }

    /**
     * Fits the video inside the screen width and the height left above the two bottom bars,
     * keeping the aspect ratio. For example, a 1920x1080 video on a 1080-wide screen has ratio
     * 1.78, which is at least maxRatio, so width becomes 1080 and height becomes (1080/1920)*1080
     * + 0.5 = 608.
     */
    private void computeVideoSize() {

        int width = videoWidth;
        int height = videoHeight;
        int maxWidth = DensityUtil.getScreenWidth();
        int maxHeight = DensityUtil.getScreenHeight() - getResources().getDimensionPixelSize(R.dimen.watermark_botteom1) - getResources().getDimensionPixelSize(R.dimen.watermark_botteom2);

        float widthRatio = 1f * width / height;
        float maxRatio = 1f * maxWidth / maxHeight;
        if (widthRatio >= maxRatio) // 根据宽度来计算高度
        {
            videoWidth = maxWidth;
            // Adding 0.5 before the int cast rounds to the nearest pixel.
            videoHeight = (int) ((1.0f * videoWidth / width) * height + 0.5f);
        } else // 根据高度来计算宽度
        {
            videoHeight = maxHeight;
            videoWidth = (int) ((1.0f * videoHeight / height) * width + 0.5f);
        }
    }

    private void setupGpuImage() {
        this.gpuImage = new GPUImage(this, true);
        // An OES filter is used because the MediaPlayer writes into a SurfaceTexture, which is an
        // external texture.
        gpuImage.setFilter(new GPUImageOESFilter(), true);
        gpuImage.setGLSurfaceView(mSurfaceView);
        gpuImage.setRotation(Rotation.fromInt(0));
        gpuImage.setRenderCallback(new IRenderCallback() {
            @Override
            public void onSurfaceTextureCreated(SurfaceTexture surfaceTexture) {
                // 当SurfaceTexture创建完成 创建MediaPlayer并设置界面
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setOnCompletionListener(completionListener);
                // Wrapping the SurfaceTexture in a Surface sends the decoded frames into the GL
                // texture that GPUImage draws.
                mediaPlayer.setSurface(new Surface(surfaceTexture));
                try {
                    mediaPlayer.setDataSource(videoPath);
                    mediaPlayer.prepare();
                    // Playback and the poll loop start as soon as the player is prepared.
                    startPlayback();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFrameAvailable(long timestampUs) {
            }
        });
    }

    /**
     * A static class that holds only a WeakReference, so the background composer keeps no strong
     * reference to the activity.
     */
    private static class ActivityFrameSource implements BitmapProviderFilter.BitmapProvider {
        private WeakReference<WatermarkActivity> activityRef;

        public ActivityFrameSource(WatermarkActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public Bitmap getBitmap(long presentationTimeUs) {
            WatermarkActivity videoActivity = activityRef.get();
            if (videoActivity != null) {
                // Creates a new full-size bitmap for every frame, scaled from preview width to
                // full width. For example, 1080 full over 1013 preview gives about 1.066. The
                // int cast of the timestamp wraps beyond 2^31 µs, about 35.8 minutes.
                Bitmap bitmap = Bitmap.createBitmap(videoActivity.originalWidth, videoActivity.originalHeight, Bitmap
                        .Config.ARGB_8888);
                return videoActivity.mContainerView.renderFrame(bitmap, 1f * videoActivity.originalWidth /
                        videoActivity.videoWidth, (int) presentationTimeUs);

            }
            // Once the activity has been collected, no overlay bitmap is supplied.
            return null;
        }
    }

    private StickerView stickerView;
    /**
     * Runs only when the sticker panel has been inflated. It sets the shared StickerState and
     * clears the selection.
     */
    private OnStickerActionListener stickerCallback = new OnStickerActionListener() {

        @Override
        public void onStickerAction() {
            if (stickerView != null) {
                StickerState.state = 2;
                stickerView.deselectAll();
                stickerView.refresh();
            }
        }

    };

    private StickerTimeAdapter emojiAdapter;
    private StickerManager stickerManager;

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        // The play button resumes playback afterward, since isPlaying then reports false.
        super.onStop();
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    // 首次调用时加载并显示贴纸面板，之后调用则隐藏
    private void toggleStickerView() {
        // A ViewStub can be inflated only once, so the inflated panel is cached in stickerView.
        if (stickerView == null) {
            StickerState.state = 2;
            stickerView = (StickerView) ((ViewStub) findViewById(R.id.viewstub_add_sticker_layout)).inflate();
            stickerView.setStickerManager(stickerManager);
            stickerView.setVisibility(View.GONE);
            stickerView.setStickerViewListener(new StickerView.StickerViewListener() {
                @Override
                public void onStickerViewShow() {
                }

                @Override
                public void onStickerViewHide() {
                }

                @Override
                public void onStickerAdd(EmojiBean emojiBean) {
                    // Only unselected beans are added: to the container for drawing and to the
                    // adapter for the timing list, each spanning the whole video.
                    if (!emojiBean.isSelected()) {
                        emojiBean.setBaseDuration(durationMs);
                        mContainerView.addEmojiBean(emojiBean);
                        emojiAdapter.addItem(emojiBean);
                    }
                }

                @Override
                public void onStickerViewDismiss() {
                }
            });
            stickerView.show();
        } else {
            stickerView.hide(true, true);
        }
    }

    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // Stops the poll loop and resets the icon. A start() after completion plays from the
            // beginning, and setProgress(0) resets the overlay time through onProgressChanged.
            pausePlayback();
            mSeekBar.setProgress(0);
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RefreshEvent event) {
        // Runs on the main thread for each posted RefreshEvent, while registered from onCreate to
        // onDestroy.
        mContainerView.refresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Passing null removes every pending message, so the poll loop stops touching views after
        // destroy.
        progressHandler.removeCallbacksAndMessages(null);
    }

    private void showLoading() {
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadingView.playAnimation();
    }

    private void hideLoading() {
        mLoadingView.cancelAnimation();
        mLoadingView.setVisibility(View.GONE);
    }
}
