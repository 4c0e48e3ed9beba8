/*
 * Shows the video full screen with the hub's pending edits applied, and sends a save request back
 * as a PreviewSaveEvent. The edit info comes through a static field, which the caller sets with
 * setPendingEditInfo before start and which onDestroy clears. onCreate reads the launch extras and
 * the file's metadata, works out the edited frame's shape, and asks for landscape when that frame
 * would display wider than tall. The player is built in the first onResume, 500 ms later if
 * landscape was requested. Once ready, it seeks to the carried progress and may start playing.
 * onPause saves the position and a later resume restarts playback.
 */
package com.dravelor.recorder.video;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.ox.component.utils.thread.ThreadPool;
import com.dravelor.recorder.R;
import com.dravelor.recorder.XActivity;
import com.dravelor.recorder.editstate.VideoEditPlayerInfo;
import com.dravelor.recorder.event.PreviewSaveEvent;
import com.dravelor.recorder.floatmenu.FloatBallManager;
import com.dravelor.recorder.video.player.RecorderVideoPlayer;
import com.dravelor.recorder.video.player.VideoEditPreviewPlayer;

import org.greenrobot.eventbus.EventBus;

public class VideoEditPreviewActivity extends XActivity {
    /**
     * A static handoff from the caller, read when the player is built and cleared in onDestroy.
     */
    private static VideoEditPlayerInfo pendingEditInfo;

    private VideoEditPreviewPlayer player;
    private View loadingView;
    private String videoPath;
    private boolean needSave;
    /**
     * Both are -1 when the extra is missing. A type of -1 disables saving, and a progress of -1
     * skips the seek.
     */
    private int type, progress;
    private boolean autoStart;
    /**
     * Set in onCreate and used in onResume to delay building the player.
     */
    private boolean rotatedToLandscape;

    public static void setPendingEditInfo(VideoEditPlayerInfo info) {
        pendingEditInfo = info;
    }

    public static void start(Activity activity, String videoPath, boolean saveEnabled, int typeEntry, int curProgress, boolean autoStart) {
        Intent intent = new Intent(activity, VideoEditPreviewActivity.class);
        intent.putExtra("extra_video_path", videoPath);
        intent.putExtra("EXTRA_NEED_SAVE", saveEnabled);
        intent.putExtra("EXTRA_TYPE", typeEntry);
        intent.putExtra("EXTRA_PROGRESS", curProgress);
        intent.putExtra("EXTRA_AUTO_START", autoStart);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before any content is added, so this comes before
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        videoPath = getIntent().getStringExtra("extra_video_path");
        needSave = getIntent().getBooleanExtra("EXTRA_NEED_SAVE", true);
        type = getIntent().getIntExtra("EXTRA_TYPE", -1);
        progress = getIntent().getIntExtra("EXTRA_PROGRESS", -1);
        autoStart = getIntent().getBooleanExtra("EXTRA_AUTO_START", false);

        // Without an entry type, the save button stays off even if EXTRA_NEED_SAVE is true.
        if(type==-1)
            needSave = false;

        if (TextUtils.isEmpty(videoPath)) {
            Toast toast = Toast.makeText(this, R.string.failed_to_load_video, Toast.LENGTH_SHORT);
            toast.show();
            VdsAgent.showToast(toast);
            finish();
        } else {
            MediaMetadataRetriever mediaMetadataRetriever;
            try {
                mediaMetadataRetriever = new MediaMetadataRetriever();
                mediaMetadataRetriever.setDataSource(videoPath);
            } catch (Exception e) {
                Toast toast = Toast.makeText(this, R.string.failed_to_load_video, Toast.LENGTH_SHORT);
                toast.show();
                VdsAgent.showToast(toast);
                finish();
                // Returns early so no layout is set for a file the retriever cannot open.
                return;
            }

            float rotationOrigin = 0;
            String rotateVal = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            if(rotateVal!=null)
                rotationOrigin = Integer.valueOf(rotateVal);
            String widthVal = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String heightVal = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);

            try {
                mediaMetadataRetriever.release();
            } catch (java.io.IOException ignored) {
                // release() declares IOException from API 29 on; nothing is left to free here
            }
            // A file with no video size, such as an audio-only one, can't be previewed.
            if (widthVal == null || heightVal == null) {
                Toast toast = Toast.makeText(this, R.string.failed_to_load_video, Toast.LENGTH_SHORT);
                toast.show();
                VdsAgent.showToast(toast);
                finish();
                return;
            }
            int width = Integer.valueOf(widthVal);
            int height = Integer.valueOf(heightVal);

            // A 90 or 270 tag means the frame is displayed turned, so width and height are
            // swapped. For example, 1920x1080 tagged 90 becomes 1080x1920.
            if (rotationOrigin == 90 || rotationOrigin == 270) {
                int tmp = width;
                width = height;
                height = tmp;
            }

            rotatedToLandscape = false;
            // The edit's rotation is folded into 0 to 359, so 450 becomes 90. Without a rotation
            // edit, FloatBallManager.sFlags is used instead.
            float rotation = pendingEditInfo != null && pendingEditInfo.rotationInfo != null ? (pendingEditInfo.rotationInfo.rotation + 0f) % 360 : FloatBallManager.sFlags;

            // The crop rect is applied as fractions of the frame. The compound assignment casts
            // back to int and truncates, so a height of 1920 with a span of 0.5 gives 960.
            if (pendingEditInfo != null && pendingEditInfo.cropInfo != null && pendingEditInfo.cropInfo.cropRect!=null) {
                RectF rectF = pendingEditInfo.cropInfo.cropRect;
                height *= rectF.bottom - rectF.top;
                width *= rectF.right - rectF.left;
            }

            // Landscape is requested when the output is wide and not turned, or tall and turned by
            // 90 or 270. For example, 1080x1920 rotated 90 goes landscape. Any other angle keeps
            // the current orientation.
            if(width > height) {
                if(rotation==0 || rotation==180) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    rotatedToLandscape = true;
                }
            } else {
                if (rotation == 90 || rotation == 270) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    rotatedToLandscape = true;
                }
            }

            // The layout is set only on this success path, so the failure branches above finish
            // without one.
            setContentView(R.layout.activity_video_edit_preview);
            loadingView = findViewById(R.id.edit_video_loading);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (player != null) {
            // Saves the position on pause so the next resume can pick up from it.
            player.pauseAndSavePosition();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (player != null) {
            player.startPlayback();
        } else {
            // The first resume builds the player. When landscape was requested it waits 500 ms,
            // otherwise it runs with no delay.
            ThreadPool.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Left before this ran: onDestroy has passed, so build no player.
                    if (isDestroyed()) {
                        return;
                    }
                    player = new VideoEditPreviewPlayer(VideoEditPreviewActivity.this);
                    player.setAutoLandscape(true);
                    FrameLayout parent = findViewById(R.id.fl_parent);
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                    parent.addView(player, layoutParams);

                    try {
                        // If loading fails, the screen shows a toast and finishes without wiring
                        // callbacks.
                        player.loadVideo(videoPath, pendingEditInfo);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast toast = Toast.makeText(VideoEditPreviewActivity.this, R.string.failed_to_load_video, Toast.LENGTH_SHORT);
                        toast.show();
                        VdsAgent.showToast(toast);
                        finish();
                        return;
                    }
                    player.setVideoPlayerCallBack(new RecorderVideoPlayer.VideoPlayerCallback() {
                        @Override
                        public void onStartSeek(SeekBar sb) {

                        }

                        @Override
                        public void onSeekProgress(SeekBar sb, int pos) {

                        }

                        @Override
                        @Instrumented
                        public void onStopSeek(SeekBar sb) {
                            VdsAgent.onStopTrackingTouch(this, sb);
                        }

                        @Override
                        public void onCompletion() {

                        }

                        @Override
                        public void onReady() {
                            // The loading view is hidden as soon as the player reports ready. The
                            // seek and autoplay follow 200 ms later.
                            loadingView.setVisibility(View.GONE);
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if(progress!=-1)
                                        player.seekTo(progress);
                                    if(autoStart)
                                        player.play();
                                }
                            }, 200);
                        }
                    });
                    player.setOnBackClickListener(new View.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(View v) {
                            VdsAgent.onClick(this, v);
                            finish();
                        }
                    });
                    // Follows needSave as worked out in onCreate, including the type -1 override.
                    player.setSaveBtnEnable(needSave);
                    player.setOnSaveClickListener(new View.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(View v) {
                            VdsAgent.onClick(this, v);
                            // The hub subscribes to this event, consumes it and runs its normal
                            // save, then this screen closes.
                            EventBus.getDefault().post(new PreviewSaveEvent());
                            finish();
                        }
                    });
                }
            }, rotatedToLandscape ? 500 : 0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.release();
        }
        // Clears the static so a later preview does not reuse these edits.
        if (pendingEditInfo != null)
            pendingEditInfo = null;
    }
}
