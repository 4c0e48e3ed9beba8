/*
 * Plays one recorded video full screen and offers back, share, delete and edit actions. onCreate
 * checks the path by reading the video's size and rotation metadata, may request landscape, and
 * inflates the layout. The first onResume builds the VideoPreviewPlayer on the UI thread, and
 * later resumes only restart it. Three flags coordinate these steps: initializing blocks a second
 * build, deleteRequested stops onPause from saving the position while the delete screen is up, and
 * the static returnFromShare turns the first resume after an external share into a rate check
 * instead of a playback restart. A FinishEvent on the bus closes the activity.
 */
package com.dravelor.recorder.video;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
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
import com.dravelor.recorder.vip.SubscribeNavigator;
import com.dravelor.recorder.statistics.StatisticsReporter;
import com.dravelor.recorder.editstate.VideoEditPlayerInfo;
import com.dravelor.recorder.app.AppContext;
import com.dravelor.recorder.event.FinishEvent;
import com.dravelor.recorder.prefs.AppSettings;
import com.dravelor.recorder.ui.dialog.DeleteDialogActivity;
import com.dravelor.recorder.ui.record.ShareDialog;
import com.dravelor.recorder.utils.RateManager;
import com.dravelor.recorder.utils.ShareUtils;
import com.dravelor.recorder.utils.TimeUtils;
import com.dravelor.recorder.video.player.RecorderVideoPlayer;
import com.dravelor.recorder.video.player.VideoPreviewMediaController;
import com.dravelor.recorder.video.player.VideoPreviewPlayer;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoPreviewActivity extends XActivity {
    private VideoPreviewPlayer player;

    private View loadingView;

    private String videoPath;
    /**
     * True only when startFromMain was called with true. It controls the subscription prompt at
     * the end of playback.
     */
    private boolean fromMain;
    /**
     * Passed on to the delete screen together with the path.
     */
    private int videoPosition;

    /**
     * Set when landscape is requested, and then delays the player build by 500.
     */
    private boolean rotated;
    private boolean initializing;
    /**
     * Becomes true once the promo call reports that it showed something, so the promo appears at
     * most once per activity instance.
     */
    private boolean promptShown;
    private boolean deleteRequested;

    /**
     * Sets neither list extra, so onCreate reads fromMain as false and the position as 0.
     */
    public static void start(Activity activity, String videoPath) {
        Intent intent = new Intent(activity, VideoPreviewActivity.class);
        intent.putExtra("extra_video_path", videoPath);
        activity.startActivity(intent);
    }

    /** Opened from the video list: as startFromMain. */
    public static void start(Activity activity, String videoPath, boolean isVideoEnd, int videoIndex) {
        startFromMain(activity, videoPath, isVideoEnd, videoIndex);
    }

    public static void startFromMain(Activity activity,
                                     String videoPath,
                                     boolean isVideoEnd,
                                     int videoIndex) {
        Intent intent = new Intent(activity, VideoPreviewActivity.class);
        intent.putExtra("extra_video_path", videoPath);
        // The isVideoEnd argument is what onCreate reads back as fromMain.
        intent.putExtra("key_from_main", isVideoEnd);
        intent.putExtra("key_video_position", videoIndex);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        videoPath = getIntent().getStringExtra("extra_video_path");
        fromMain = getIntent().getBooleanExtra("key_from_main", false);
        videoPosition = getIntent().getIntExtra("key_video_position", 0);

        promptShown = false;

        // An empty or null path gives a toast and finish, before the layout is set or the bus is
        // registered.
        if (TextUtils.isEmpty(videoPath)) {
            Toast toast = Toast.makeText(this, R.string.failed_to_load_video, Toast.LENGTH_SHORT);
            toast.show();
            VdsAgent.showToast(toast);
            finish();
            return;
        }

        float rotation = 0;

        int width = 0, height = 0;

        MediaMetadataRetriever metadataRetriever;
        // setDataSource throws for a path it cannot read, and that takes the same exit.
        try {
            metadataRetriever = new MediaMetadataRetriever();
            metadataRetriever.setDataSource(videoPath);
        } catch (Exception e) {
            Toast toast = Toast.makeText(this, R.string.failed_to_load_video, Toast.LENGTH_SHORT);
            toast.show();
            VdsAgent.showToast(toast);
            finish();
            return;
        }

        String rotationStr = metadataRetriever.extractMetadata(
                MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        // When the rotation tag is missing, rotation stays 0 and the video is treated as upright.
        if (rotationStr != null) {
            rotation = Integer.valueOf(rotationStr);
        }

        String widthStr = metadataRetriever.extractMetadata(
                MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);

        // Without a width the shape cannot be judged, so the same exit is taken.
        if (TextUtils.isEmpty(widthStr)) {
            Toast toast = Toast.makeText(this, R.string.failed_to_load_video, Toast.LENGTH_SHORT);
            toast.show();
            VdsAgent.showToast(toast);
            finish();
            return;
        }
        width = Integer.valueOf(widthStr);

        String heightStr = metadataRetriever.extractMetadata(
                MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);

        height = Integer.valueOf(heightStr);

        try {
            metadataRetriever.release();
        } catch (java.io.IOException ignored) {
            // release() declares IOException from API 29 on; nothing is left to free here
        }

        // Swaps to the displayed size. For example, a stored 1920x1080 with rotation 90 becomes
        // 1080x1920, which is portrait.
        if (rotation == 90 || rotation == 270) {
            int c = width;
            width = height;
            height = c;
        }

        // the display is taken to be in its natural (0 degree) rotation
        float displayRotation = 0;
        rotated = false;
        // With displayRotation at 0, only a video wider than it is tall requests landscape and
        // sets rotated. A square or taller video leaves the orientation unchanged.
        if (width > height) {
            if (displayRotation == 0 || displayRotation == 180) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                rotated = true;
            }
        } else if (width < height) {
            if (displayRotation == 90 || displayRotation == 270) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                rotated = true;
            }
        }

        setContentView(R.layout.activity_video_edit_preview);

        loadingView = findViewById(R.id.edit_video_loading);

        // Registered only after every early exit has passed.
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPreviewFinish(FinishEvent event) {
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // After a delete click, onDeleteClick has already paused the player and saved the
        // position, so this pause does not repeat it.
        if (!deleteRequested && player != null) {
            player.pauseAndSavePosition();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from a cancelled delete, so later pauses save again.
        deleteRequested = false;
        // The share callbacks set this before handing the video to another app. On return, the
        // event is counted and a rate prompt may appear, and playback is not restarted in this
        // branch.
        if (returnFromShare) {
            returnFromShare = false;
            AppSettings.incrementValidEventCount();
            RateManager.tryShowRate("104");
        } else if (player != null) {
            player.startPlayback();
        } else if (!initializing) {
            // Set before the post, so another onResume that comes before the runnable runs does
            // not queue a second build.
            initializing = true;

            ThreadPool.postOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Left before this ran: onDestroy has passed, so build no player.
                    if (isDestroyed()) {
                        return;
                    }
                    player = new VideoPreviewPlayer(VideoPreviewActivity.this);
                    player.setAutoLandscape(true);
                    FrameLayout mTopWrapper = (FrameLayout) findViewById(R.id.fl_parent);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
                    // -1 is MATCH_PARENT for both dimensions, so the player fills the wrapper.
                    mTopWrapper.addView(player, params);
                    try {
                        // A fresh VideoEditPlayerInfo loads the video with a default edit state.
                        player.loadVideo(videoPath, new VideoEditPlayerInfo());
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast toast = Toast.makeText(VideoPreviewActivity.this, R.string.failed_to_load_video,
                                Toast.LENGTH_SHORT);
                        toast.show();
                        VdsAgent.showToast(toast);
                        finish();
                    }

                    player.setVideoPlayerCallBack(new RecorderVideoPlayer.VideoPlayerCallback() {
                        @Override
                        public void onReady() {
                            loadingView.setVisibility(View.GONE);
                            // The loading overlay is hidden at once, and playback starts 300 later
                            // through runDelayed.
                            runDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    player.play();
                                }
                            }, 300);
                        }

                        @Override
                        public void onCompletion() {
                            // Applies only to videos opened through startFromMain with the flag
                            // true.
                            if (!promptShown && fromMain) {
                                // The returned flag is kept, so a promo that was not shown can be
                                // tried again on a later completion.
                                promptShown = SubscribeNavigator.showPendingPromo(VideoPreviewActivity.this,
                                        102);
                            }
                        }

                        @Override
                        public void onStartSeek(SeekBar seekBar) {

                        }

                        @Override
                        public void onSeekProgress(SeekBar seekBar, int progress) {

                        }

                        @Override
                        @Instrumented
                        public void onStopSeek(SeekBar seekBar) {
                            // Only the end of a seek is reported to the VdsAgent analytics hook,
                            // and the other seek callbacks do nothing.
                            VdsAgent.onStopTrackingTouch(this, seekBar);
                        }
                    });

                    player.setOnPreviewPlayerClickListener(new VideoPreviewMediaController.ClickListener() {
                        @Override
                        public void onBackClick() {
                            finish();
                        }

                        @Override
                        public void onShareClick() {
                            ShareDialog dialog = new ShareDialog(VideoPreviewActivity.this, videoPath);
                            dialog.setResultTarget(1);
                            dialog.show();
                            // The width is widened after show(), once the dialog's window exists,
                            // and the window background is made transparent.
                            Window window = dialog.getWindow();
                            WindowManager.LayoutParams attributes = window.getAttributes();
                            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
                            window.setAttributes(attributes);
                            window.setBackgroundDrawableResource(android.R.color.transparent);
                            // Playback pauses while the dialog is open, and the dismiss listener
                            // below resumes it.
                            if (player != null) {
                                player.pauseAndSavePosition();
                            }
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialogInterface) {
                                    if (player != null) {
                                        player.startPlayback();
                                    }
                                }
                            });
                        }

                        @Override
                        public void onDeleteClick() {
                            // Set before the delete screen starts, so the onPause that follows
                            // skips its save. onResume clears the flag if the user comes back.
                            deleteRequested = true;
                            if (player != null) {
                                player.pauseAndSavePosition();
                            }
                            // Launched with the application context rather than this activity.
                            DeleteDialogActivity.startForVideo(AppContext.getAppContext(),
                                    videoPath, videoPosition, true);
                        }

                        @Override
                        public void onEditClick() {
                            VideoEditActivity.start(VideoPreviewActivity.this, videoPath);
                            // The preview closes once the editor starts, so backing out of the
                            // editor does not return here.
                            finish();
                        }

                        @Override
                        public void onPlatformShare(String pkg) {
                            ShareUtils.shareVideoToPackage(VideoPreviewActivity.this, pkg, videoPath);
                            StatisticsReporter.reportVideoEdit(
                                    "screenrecorder",
                                    "screenrecorder",
                                    "share_2_" + pkg);
                            // Makes the next onResume take the share branch.
                            returnFromShare = true;
                        }

                        @Override
                        public void onShareViewClosed() {
                            ShareUtils.shareVideoFile(VideoPreviewActivity.this, videoPath, "video/*");
                            StatisticsReporter.reportVideoEdit(
                                    "screenrecorder",
                                    "screenrecorder",
                                    "share_2_click_more");
                            returnFromShare = true;
                        }
                    });

                    // The total time and the file name come from the path alone, not from the
                    // player.
                    String videoTotalTime = TimeUtils.formatMediaDuration(videoPath);
                    player.setBottomTotalTime(videoTotalTime);
                    File videoFile = new File(videoPath);
                    String videoName = videoFile.getName();
                    player.setBottomFileName(videoName);
                    // Cleared only after a full build has finished.
                    initializing = false;
                }
            }, rotated ? 500 : 0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.release();
        }
        // This matches the register call at the end of onCreate.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Static, so it is shared by every instance and outlives a recreated activity. The share
     * callbacks set it, and onResume clears it.
     */
    public static boolean returnFromShare = false;

}
