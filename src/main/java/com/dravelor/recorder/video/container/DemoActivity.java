/*
 * Plays demo.mp4 from the video directory in a loop through GPUImage, sized to fit the screen. The
 * user can place emoji stickers on a ContainerView overlay, and saving encodes a copy with that
 * overlay drawn in to result.mp4. onCreate reads the video's metadata, fits the size to the
 * screen, sizes the content layout and sets up GPUImage, whose surface texture callback creates
 * the player. That callback and the lifecycle methods share the player and the shouldPlay flag
 * under playerLock. Saving runs on a thread pool through VideoComposer, and the last filter in its
 * chain asks ActivityBitmapProvider for each frame's overlay.
 */
package com.dravelor.recorder.video.container;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.RelativeLayout;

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
import com.dravelor.recorder.utils.DensityUtil;
import com.dravelor.recorder.encode.VideoComposer;
import com.dravelor.recorder.player.RecorderConfig;
import com.dravelor.recorder.player.TrackSelector;
import com.dravelor.recorder.utils.LanguageUtil;
import com.dravelor.recorder.utils.VideoConfig;
import com.dravelor.recorder.video.container.emoji.OnStickerActionListener;
import com.dravelor.recorder.video.container.emoji.StickerManager;
import com.dravelor.recorder.video.container.emoji.StickerState;
import com.dravelor.recorder.video.container.emoji.ui.StickerView;
import com.dravelor.recorder.video.container.module.EmojiBean;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class DemoActivity extends AppCompatActivity {

    /**
     * Fixed file names in the video directory, resolved once when the class loads: demo.mp4 is
     * read for preview and encoding, and result.mp4 is written on save.
     */
    public static String demoVideoPath = VideoConfig.getVideoDir() + File.separator + "demo.mp4";
    public static String resultVideoPath = VideoConfig.getVideoDir() + File.separator + "result.mp4";

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped by LanguageUtil.applyLocale before the activity attaches to
        // it, so resources load through the wrapped context.
        super.attachBaseContext(LanguageUtil.applyLocale(newBase));
    }

    private GPUImage gpuImage;
    private GLSurfaceView glSurfaceView;
    private ContainerView containerView;
    private int rotation;
    private int bitrate;
    private String[] locationParts;
    private Long durationMs;
    private TrackSelector.RecorderPlayer recorderPlayer;
    private ViewGroup contentLayout;
    int displayWidth;
    int displayHeight;
    /**
     * original* keep the full frame size, upright. display* are swapped for rotation too and then
     * scaled to the screen.
     */
    int originalWidth;
    int originalHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demo);
        contentLayout = findViewById(R.id.video_content);
        glSurfaceView = findViewById(R.id.play_surfaceView);
        containerView = findViewById(R.id.container_view);
        try {
            // Any exception here closes the screen, including a missing file or a missing width,
            // height or duration that makes valueOf throw. The return skips all setup that needs
            // the sizes.
            readVideoMetadata();
        } catch (Exception e) {
            finish();
            return;
        }
        // Order matters: the fit needs the sizes from the metadata, and the layout size uses the
        // fitted display size.
        fitVideoToScreen();
        updateLayoutSize();
        initGpuImage();
        containerView.setHaveSetting(false);
        stickerManager = new StickerManager(this);
        stickerManager.setOnStickerActionListener(new OnStickerActionListener() {
            @Override
            public void onStickerChanged() {
                // Acts only once the sticker view has been inflated, clearing its selection and
                // redrawing it after a sticker change.
                if (stickerView != null) {
                    StickerState.mode = 2;
                    stickerView.clearSelection();
                    stickerView.refresh();
                }
            }
        });
        // The first call inflates the sticker view hidden; later calls from the button show it.
        toggleStickerView();
        findViewById(R.id.btn_show_sticker_view).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                toggleStickerView();
            }
        });
        findViewById(R.id.btn_show_save).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                saveVideo();
            }
        });
        loadingView = findViewById(R.id.loading_view);
    }

    private LottieAnimationView loadingView;

    private void saveVideo() {
        // The spinner and the pause run on the UI thread before the encode is handed to the pool.
        showLoading();
        pausePlayback();
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // Starts with the same OES filter the preview uses and adds the overlay filter
                // after it, so the overlay is applied last in the chain.
                GPUImageFilterGroup group = new GPUImageFilterGroup();
                group.addFilter(new GPUImageOESFilter());
                BitmapProviderFilter filter = new BitmapProviderFilter(new ActivityBitmapProvider(DemoActivity.this));
                // getBitmap allocates a new bitmap on every call, so none is shared with the
                // on-screen view.
                filter.setNeedRecycle(true);
                group.addFilter(filter);
                File out = new File(resultVideoPath);
                try {
                    // Takes the upright full size and passes the source rotation, bitrate and
                    // location through.
                    VideoComposer composer = new VideoComposer(new File(demoVideoPath), out, group, originalWidth, originalHeight, rotation, bitrate, locationParts, new VideoComposer.ProgressListener() {
                        @Override
                        public void onComplete(File file) {
                            // The loading view and the player are touched only on the UI thread,
                            // so the completion path and the failure path both post the same
                            // restore step there.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideLoading();
                                    resumePlayback();
                                }
                            });
                        }

                        @Override
                        public void onProgress(float progress) {

                        }
                    });
                    composer.start();
                } catch (IOException e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            resumePlayback();
                        }
                    });
                }
            }
        });
    }

    private void updateLayoutSize() {
        // The cast requires contentLayout to sit in a RelativeLayout; otherwise getLayoutParams
        // returns another type and this throws ClassCastException.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
        params.height = displayHeight;
        params.width = displayWidth;
        contentLayout.setLayoutParams(params);
    }

    private void readVideoMetadata() throws IOException {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(demoVideoPath);
        // Rotation and bitrate are optional: when missing they keep their previous value, which is
        // 0 on the first read.
        String rotation1 = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        if (rotation1 != null) {
            rotation = Integer.valueOf(rotation1);
        }
        String bitrate1 = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
        if (bitrate1 != null) {
            bitrate = Integer.valueOf(bitrate1);
        }
        // Width, height and duration are required; a missing value reaches valueOf as null and
        // throws NumberFormatException, which onCreate catches.
        displayWidth = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
        originalWidth = displayWidth;
        displayHeight = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        originalHeight = displayHeight;
        durationMs = Long.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        locationParts = LocationUtil.parseLocation(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_LOCATION));
        retriever.release();
        // For a quarter-turn rotation the sizes are swapped, so 1920x1080 with rotation 90 becomes
        // 1080x1920 for both the display and original sizes. Rotations 0 and 180 keep them as
        // read.
        if (rotation == 90 || rotation == 270) {
            int temp = displayWidth;
            displayWidth = displayHeight;
            displayHeight = temp;
            originalWidth = displayWidth;
            originalHeight = displayHeight;
        }
    }

    // Scales the video size to fit the screen while keeping its aspect ratio.
    private void fitVideoToScreen() {
        int width = displayWidth;
        int height = displayHeight;
        int screenWidth = DensityUtil.getScreenWidth();
        int screenHeight = DensityUtil.getScreenHeight();
        // Compares aspect ratios: a 1920x1080 video on a 1080x2160 screen has 1.78 against 0.5, so
        // the width is pinned to 1080 and the height is 1080/1920*1080 = 607.5, rounded to 608 by
        // the added 0.5.
        if (width * 1.0f / height >= screenWidth * 1.0f / screenHeight) {
            displayWidth = screenWidth;
            displayHeight = (int) (displayWidth * 1.0f / width * height + 0.5f);
        } else {
            // The video is narrower than the screen: a 720x1440 video on a 1080x1920 screen (0.5
            // against 0.5625) gets height 1920 and width 720*1920/1440 = 960.
            displayHeight = screenHeight;
            displayWidth = (int) (width * (displayHeight * 1.0f / height) + 0.5f);
        }
    }

    private void initGpuImage() {
        gpuImage = new GPUImage(this, true);
        gpuImage.setFilter(new GPUImageOESFilter(), true);
        gpuImage.setGLSurfaceView(glSurfaceView);
        gpuImage.setRotation(Rotation.fromInt(0));
        gpuImage.setRenderCallback(new IRenderCallback() {
            @Override
            public void onFrameAvailable(long timeUs) {

            }

            @Override
            public void onSurfaceTextureCreated(SurfaceTexture texture) {
                // Runs once GPUImage has its surface texture, and the player decodes into a
                // Surface over that texture. If opening the file fails, no player is made and
                // resumePlayback keeps only setting the flag.
                TrackSelector player = null;
                try {
                    player = new TrackSelector(new File(demoVideoPath), new Surface(texture), new RecorderConfig());
                } catch (IOException e) {
                    return;
                }
                // The lock pairs with resumePlayback and pausePlayback: if onStop ran before the
                // texture was ready, shouldPlay is false here, so the new player is created but
                // not started.
                synchronized (playerLock) {
                    recorderPlayer = new TrackSelector.RecorderPlayer(player, null);
                    recorderPlayer.setLooping(true);
                    if (shouldPlay) {
                        recorderPlayer.play();
                    }
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        resumePlayback();
    }

    @Override
    protected void onStop() {
        super.onStop();
        pausePlayback();
    }

    /**
     * Guards recorderPlayer and shouldPlay, which the surface texture callback and the lifecycle
     * methods both use.
     */
    private Object playerLock = new Object();
    /**
     * Records a pending play request for a player that does not exist yet; it starts true, so a
     * player created before the first onStart still plays.
     */
    private boolean shouldPlay = true;

    private void resumePlayback() {
        synchronized (playerLock) {
            if (recorderPlayer != null) {
                // With a player present the request is served at once, so the pending flag is
                // cleared.
                shouldPlay = false;
                recorderPlayer.play();
            } else {
                shouldPlay = true;
            }
        }
    }

    private void pausePlayback() {
        synchronized (playerLock) {
            shouldPlay = false;
            if (recorderPlayer != null) {
                recorderPlayer.pause();
            }
        }
    }

    private StickerManager stickerManager;
    private StickerView stickerView;

    private void toggleStickerView() {
        // The ViewStub can be inflated only once, since inflating replaces it; the null check
        // keeps later calls on the show branch.
        if (stickerView == null) {
            StickerState.mode = 2;
            stickerView = (StickerView) ((ViewStub) findViewById(R.id.viewstub_add_sticker_layout)).inflate();
            stickerView.setStickerManager(stickerManager);
            stickerView.setVisibility(View.GONE);
            stickerView.setStickerViewListener(new StickerView.StickerViewListener() {
                @Override
                public void onShow() {

                }

                @Override
                public void onHide() {

                }

                @Override
                public void onEmojiSelected(EmojiBean emojiBean) {
                    // Emoji already marked selected are not added to the overlay a second time.
                    if (!emojiBean.isSelected()) {
                        containerView.addEmoji(emojiBean);
                    }
                }

                @Override
                public void onDismiss() {

                }
            });
            stickerView.init();
        } else {
            stickerView.show(true, true);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only a player that was created is paused and released, and pausing first also clears
        // shouldPlay.
        if (recorderPlayer != null) {
            pausePlayback();
            recorderPlayer.release();
        }
    }

    /**
     * Shows the Lottie loading view and starts its animation; hideLoading cancels the animation
     * and hides the view.
     */
    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        loadingView.playAnimation();
    }

    private void hideLoading() {
        loadingView.cancelAnimation();
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Holds the activity weakly so encoder work does not keep it alive. Once the activity is
     * collected, getBitmap returns null.
     */
    private static class ActivityBitmapProvider implements BitmapProviderFilter.BitmapProvider {

        private WeakReference<DemoActivity> activityRef;

        public ActivityBitmapProvider(DemoActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public Bitmap getBitmap(long timestamp) {
            DemoActivity activity = activityRef.get();
            Bitmap bitmap = null;
            if (activity != null) {
                int width = activity.originalWidth;
                int height = activity.originalHeight;
                // A fresh transparent frame at full size each call. At 1920x1080 ARGB_8888 that
                // is 8,294,400 bytes. After the overlay window this blank frame is still returned.
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                // The overlay is only drawn during the first two seconds.
                if (timestamp < 2 * 1000) {
                    // The scale maps overlay coordinates from the on-screen size to the full
                    // frame, so an original width of 1920 shown at 1080 pixels gives 1920/1080,
                    // about 1.78. The timestamp is passed on as an int.
                    bitmap = activity.containerView.renderOverlay(bitmap, width * 1.0f / activity.displayWidth, (int) timestamp);
                }
            }
            return bitmap;
        }
    }
}
