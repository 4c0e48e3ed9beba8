/*
 * Acts as the editing hub for one recorded video. Its tool strip opens separate screens for trim,
 * remove-middle, music, subtitles, background, crop, speed and rotation, and each screen gets the
 * same video path. Those screens store their results in the shared EditInfoHolder and post an
 * EditDoneEvent2. That event refreshes the hub player's subtitles, reloads speed segments into
 * SpeedManager and turns saving on or off. The full-screen button hands the player's info to
 * VideoEditPreviewActivity, and that screen's save button posts a PreviewSaveEvent, which runs the
 * same save path as the hub's own save icon. onDestroy puts the holder, the FloatBallManager
 * statics and EditorSettings back to their defaults.
 */
package com.dravelor.recorder.video;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dravelor.recorder.R;
import com.dravelor.recorder.editstate.EditInfoHolder;
import com.dravelor.recorder.editstate.EditorSettings;
import com.dravelor.recorder.editstate.VideoEditPlayerInfo;
import com.dravelor.recorder.event.EditDoneEvent2;
import com.dravelor.recorder.event.PreviewSaveEvent;
import com.dravelor.recorder.floatmenu.FloatBallManager;
import com.dravelor.recorder.frequency.FrequencyManager;
import com.dravelor.recorder.prefs.AppSettings;
import com.dravelor.recorder.statistics.StatisticsReporter;
import com.dravelor.recorder.utils.TypefaceHelper;
import com.dravelor.recorder.video.background.VideoBackgroundActivity;
import com.dravelor.recorder.video.container.module.TimedTextSticker;
import com.dravelor.recorder.video.crop.VideoCropActivity;
import com.dravelor.recorder.video.music.AddBGMusicActivity;
import com.dravelor.recorder.video.rotate.RotateVideoActivity;
import com.dravelor.recorder.video.speed.ChangeSpeedActivity;
import com.dravelor.recorder.video.speed.SpeedManager;
import com.dravelor.recorder.video.subtitle.AddSubtitleActivity;
import com.dravelor.recorder.video.trim.TrimVideoActivity;
import com.dravelor.recorder.vip.VipChecker;
import com.umeng.statistics.StatisticsUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoEditActivity extends VideoEditWithPlayerActivity implements View.OnClickListener {
    /**
     * Drives the one-time hint that scrolls the tool strip right and back. It is cancelled by a
     * touch on the strip and in onDestroy.
     */
    private ValueAnimator scrollAnimator;
    private HorizontalScrollView toolScrollView;
    /**
     * Badges on three tools, shown or hidden together in onResume.
     */
    private View vipIcon, vipIconAddMusic,vipIconAddTitle;

    /**
     * Passes the path under the extra key "extra_video_path".
     */
    public static void start(Activity activity, String videoPath) {
        Intent intent = new Intent(activity, VideoEditActivity.class);
        intent.putExtra("extra_video_path", videoPath);
        activity.startActivity(intent);
    }

    @Override
    protected int getTitleRes() {
        return R.string.video_edit;
    }

    @Override
    protected boolean isIconSave() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stops here when the parent's onCreate has set failed, so no tool views or listeners are
        // wired.
        if (failed)
            return;
        setToolLayout(R.layout.layout_video_edit_tool);
        mVideoEditPlayer.setClick2Start(true);
        updateSaveButton();
        vipIcon = findViewById(R.id.iv_vip_icon);
        vipIconAddMusic = findViewById(R.id.iv_vip_icon_addmusic);
        vipIconAddTitle = findViewById(R.id.iv_vip_icon_addtitle);
        toolScrollView = findViewById(R.id.horizontal_scrollview);
        findViewById(R.id.ll_tool_trim).setOnClickListener(this);
        findViewById(R.id.ll_tool_remove_mid).setOnClickListener(this);
        findViewById(R.id.ll_tool_add_music).setOnClickListener(this);
        findViewById(R.id.ll_tool_crop).setOnClickListener(this);
        findViewById(R.id.ll_tool_speed).setOnClickListener(this);
        findViewById(R.id.ll_tool_subtitle).setOnClickListener(this);
        findViewById(R.id.ll_tool_rotate).setOnClickListener(this);
        findViewById(R.id.ll_tool_background).setOnClickListener(this);
        TypefaceHelper.applyDefault((TextView) findViewById(R.id.tv_tool_trim), (TextView) findViewById(R.id.tv_tool_remove_mid),
                (TextView) findViewById(R.id.tv_tool_add_music),
                (TextView) findViewById(R.id.tv_tool_subtitle),
                (TextView) findViewById(R.id.tv_tool_rotate),
                (TextView) findViewById(R.id.tv_tool_speed),
                (TextView) findViewById(R.id.tv_tool_background),
                (TextView) findViewById(R.id.tv_tool_crop));

        mVideoEditPlayer.setShowFullScreenButton(true);

        mVideoEditPlayer.setOnShowFullScreenClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The preview reads this static handoff while it builds its player, so it must be
                // set before start is called.
                VideoEditPreviewActivity.setPendingEditInfo(mVideoEditPlayer.getPlayerInfo());
                // Type 1 keeps the preview's save button tied to saveEnabled, because a type of -1
                // would force it off. The current progress and play state carry over, so the
                // preview resumes at the same spot.
                VideoEditPreviewActivity.start(VideoEditActivity.this, videoPath, saveEnabled, 1, mVideoEditPlayer.getShowProgress(), mVideoEditPlayer.isPlaying());
                // About 200 ms after the preview is launched, the hub's own player is rewound to
                // the start.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mVideoEditPlayer.seekTo(0);
                    }
                }, 200);
            }
        });
        shouldOpenSuccess = false;
        // onBackPressed is ignored while sSaving is true, so starting at false lets back work
        // until a save begins.
        sSaving = false;
        toolScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Any touch stops a running hint scroll so it does not fight the user's drag.
                // Returning false leaves the touch to the scroll view itself.
                if (scrollAnimator != null && scrollAnimator.isRunning()) {
                    scrollAnimator.cancel();
                }
                return false;
            }
        });
        StatisticsReporter.reportGrowing("editshow");
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onPreviewSaveEvent(PreviewSaveEvent event) {
        // EventBus allows cancelling only from a POSTING subscriber. Cancelling keeps
        // lower-priority subscribers from also acting on the preview's save request.
        EventBus.getDefault().cancelEventDelivery(event);
        onSaveClicked();
    }

    @Override
    protected boolean isAdEnabled() {
        return true;
    }

    @Override
    protected void onSaveClicked() {
        StatisticsReporter.reportGrowing("editsaveclick","entrance","edit");
        // BACK_TO_VIDEO_EDIT is the target the success screen is given for going back.
        saveVideo(VideoEditSuccessActivity.BackTarget.BACK_TO_VIDEO_EDIT);
        StatisticsUtils.statisics("fun", "video_edit", new String[]{"style", "save"});
        StatisticsReporter.reportVideoEdit("screenrecorder", "screenrecorder", "video_edit1002");
        AppSettings.setKeyFlag(false);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // This may be null when nothing has been edited yet. Trim and remove-middle exclude each
        // other, so opening one while the other is stored asks for confirmation first.
        VideoEditPlayerInfo editInfo = EditInfoHolder.getEditInfo();
        switch (v.getId()) {
            case R.id.ll_tool_trim:
                if(editInfo!=null && editInfo.removeMidInfo!=null){
                    showTrimConfirmDialog(1);
                } else {
                    // Type 1 opens the trim screen and type 2 opens remove-middle. The same codes
                    // are passed to showTrimConfirmDialog.
                    TrimVideoActivity.launch(this, videoPath, 1, false);
                }
                break;
            case R.id.ll_tool_remove_mid:
                if(editInfo!=null && editInfo.trimInfo!=null){
                    showTrimConfirmDialog(2);
                } else {
                    TrimVideoActivity.launch(this, videoPath, 2, false);
                }
                break;
            case R.id.ll_tool_add_music:
                AddBGMusicActivity.launch(this, videoPath, false);
                break;
            case R.id.ll_tool_subtitle:
                AddSubtitleActivity.launch(this, videoPath);
                break;
            case R.id.ll_tool_background:
                VideoBackgroundActivity.start(this, videoPath);
                break;
            case R.id.ll_tool_crop:
                VideoCropActivity.launch(this, videoPath , false);
                break;
            case R.id.ll_tool_speed:
                ChangeSpeedActivity.launch(this, videoPath , false);
                break;
            case R.id.ll_tool_rotate:
                RotateVideoActivity.launch(this, videoPath);
                break;

        }

    }

    @Override
    protected void exitEditor() {
        StatisticsUtils.statisics("fun", "video_edit", new String[]{"style", "exit"});
        StatisticsReporter.reportVideoEditEvent("video_edit", "video_edit_back");
        super.exitEditor();
    }

    /**
     * Priority 1 makes this run before default-priority subscribers on the same posting thread.
     */
    @Subscribe(priority = 1, threadMode = ThreadMode.POSTING)
    public void onRefreshFilterCategory(EditDoneEvent2 event) {
        // The fields are read without a null check, so EditInfoHolder must hold info whenever this
        // event is posted.
        VideoEditPlayerInfo editInfo = EditInfoHolder.getEditInfo();
        // The hub's player draws the subtitles its save renders, so it takes the stored ones.
        mVideoEditPlayer.getSubtitleView().removeAll();
        // The player's info now shares the stored container object rather than a copy made here.
        mVideoEditPlayer.getPlayerInfo().containerInfo = editInfo.containerInfo;
        mVideoEditPlayer.updateSubtitles();
        // Saving is disabled only when all eight edit kinds are absent.
        if (editInfo.trimInfo == null && editInfo.removeMidInfo == null
                && editInfo.musicInfo == null && editInfo.containerInfo == null
                && editInfo.rotationInfo == null && editInfo.speedInfo == null
                && editInfo.cropInfo == null && editInfo.canvasInfo == null) {
            setSaveEnabled(false);
        } else {
            // The manager is cleared on every result. If speed was removed, no earlier segments
            // survive, and the list stays empty when speedInfo is null.
            SpeedManager.getInstance().clear();
            if (editInfo.speedInfo != null) {
                // SpeedManager sums the beans in list order, so they go in sorted by start time.
                if (editInfo.speedInfo.speeds != null) {
                    java.util.Collections.sort(editInfo.speedInfo.speeds, new java.util.Comparator<com.dravelor.recorder.bean.SpeedBean>() {
                        @Override
                        public int compare(com.dravelor.recorder.bean.SpeedBean o1, com.dravelor.recorder.bean.SpeedBean o2) {
                            // Long.compare avoids the overflow an int subtraction could cause. For
                            // example, starts of 3000 and 1000 end up ordered 1000, 3000.
                            return Long.compare(o1.getStartTime(), o2.getStartTime());
                        }
                    });
                }
                SpeedManager.getInstance().setSpeedList(editInfo.speedInfo.speeds);
            }
            setSaveEnabled(true);
        }
        // Runs on both branches so the save icon always reflects the new saveEnabled.
        updateSaveButton();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The edit state is shared through static holders, so it is reset here for the next
        // editing session.
        EditInfoHolder.clearEditInfo();
        // A rect of 0 to 1 on both axes covers the whole frame.
        FloatBallManager.sNormalizedRect = new RectF(0, 0, 1, 1);
        FloatBallManager.sLastX = 0;
        FloatBallManager.sLastY = 0;
        EditorSettings.getInstance().setEnabled(false);
        FloatBallManager.sFlags = 0;
        // Listeners are dropped along with the cancel, so no pending update scrolls the strip
        // after destruction.
        if (scrollAnimator != null) {
            scrollAnimator.cancel();
            scrollAnimator.removeAllListeners();
            scrollAnimator = null;
        }
        AppSettings.setKeyFlag(false);
    }

    /**
     * type is 1 for trim or 2 for remove-middle. Confirming discards both stored cuts, then opens
     * the chosen tool on the uncut timeline.
     */
    private void showTrimConfirmDialog(final int type){
        final android.support.v7.app.AlertDialog.Builder builder = new
                android.support.v7.app.AlertDialog.Builder(this);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(DialogInterface dialog, int which) {
                VdsAgent.onClick(this, dialog, which);
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(DialogInterface dialog, int which) {
                VdsAgent.onClick(this, dialog, which);
                VideoEditPlayerInfo editInfo = EditInfoHolder.getEditInfo();
                // This must run before the cuts are cleared, because toOutputTime reads them from
                // editInfo.
                adjustSegmentTimes(editInfo);
                editInfo.trimInfo = null;
                editInfo.removeMidInfo = null;
                // The seek bar is redrawn without either cut before the trim screen opens.
                mVideoEditPlayer.updateSeekBar();
                TrimVideoActivity.launch(VideoEditActivity.this, videoPath, type, false);
            }
        });
        builder.setTitle(R.string.tip);
        // The warning names the cut that is about to be replaced.
        if(type==2){
            builder.setMessage(R.string.remove_middle_confirm_warn);
        } else {
            builder.setMessage(R.string.remove_trim_confirm_warn);
        }
        Dialog dialog = builder.create();
        dialog.setCancelable(true);
        // Back can dismiss the dialog, but a tap outside it cannot.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        VdsAgent.showDialog(dialog);
    }

    /**
     * Moves each sticker onto the output timeline of the current trim or remove-middle.
     * getStartTime() supplies the start and getEndTime() the end. Without stickers or without
     * a cut, it does nothing.
     */
    protected void adjustSegmentTimes(VideoEditPlayerInfo editInfo) {
        if (editInfo.containerInfo != null && editInfo.containerInfo.modules != null &&
                !editInfo.containerInfo.modules.isEmpty() && (editInfo.trimInfo != null || editInfo.removeMidInfo != null)) {
            for (TimedTextSticker textObj : editInfo.containerInfo.modules) {
                // The sticker objects are changed in place, so the shared containerInfo sees the
                // new times.
                long start = TrimVideoActivity.toOutputTime(editInfo, textObj.getStartTime());
                long end = TrimVideoActivity.toOutputTime(editInfo, textObj.getEndTime());
                textObj.setStartTime(start);
                textObj.setEndTime(end);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed while a save is running.
        if(!sSaving)
            super.onBackPressed();
    }

    @Override
    protected VideoEditPlayerInfo getEditInfoOrDefault() {
        // No default is built here, so this returns null when nothing is stored.
        return EditInfoHolder.getEditInfo();
    }

    @Override
    protected void onResume() {
        VideoEditPlayerInfo editInfo = EditInfoHolder.getEditInfo();
        // Canvas edits switch EditorSettings on and hand the background to the preview. onDestroy
        // switches it off again.
        if (editInfo!=null && editInfo.canvasInfo!=null) {
            EditorSettings.getInstance().setEnabled(true);
            mVideoEditPlayer.setBgBitmap(editInfo.canvasInfo.bitmap);
        }

        super.onResume();

        // Badges show only when the user lacks VIP access and the free-use check with id 103 says
        // no.
        if (!VipChecker.hasVipAccess() && !FrequencyManager.getInstance().canShowWithFreeUse(103, false)) {
            vipIcon.setVisibility(View.VISIBLE);
            vipIconAddMusic.setVisibility(View.VISIBLE);
            vipIconAddTitle.setVisibility(View.VISIBLE);
        } else {
            vipIcon.setVisibility(View.GONE);
            vipIconAddMusic.setVisibility(View.GONE);
            vipIconAddTitle.setVisibility(View.GONE);
        }
        StatisticsReporter.reportVideoEdit("screenrecorder", "screenrecorder", "video_edit1001");

        // The hint runs 500 ms after resume, only while AppSettings still asks for it.
        if (AppSettings.shouldShowEditAnim()) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    showExitDialog();
                }
            }, 500);
        }
    }

    /**
     * Despite its name, it shows no dialog. It animates the tool strip to scroll right by its own
     * width and back, as a hint that more tools are off screen.
     */
    private void showExitDialog() {
        if (toolScrollView != null) {
            // The width is read once, so the scroll distance is fixed for the whole run.
            final int width = toolScrollView.getWidth();
            scrollAnimator = ValueAnimator.ofFloat(0, 1);

            scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    // Maps progress to a scroll offset. With a width of 720, a value of 0.5
                    // scrolls to x = 360.
                    toolScrollView.scrollTo((int) (value * width), 0);
                }
            });

            scrollAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    // The hint is marked as done as soon as it starts, so it does not return on
                    // the next resume.
                    AppSettings.dismissEditAnim();
                }
            });

            // One repeat in REVERSE mode scrolls out for 1500 ms and back for another 1500 ms.
            scrollAnimator.setDuration(1500);
            scrollAnimator.setRepeatMode(ValueAnimator.REVERSE);
            scrollAnimator.setRepeatCount(1);
            scrollAnimator.start();
        }
    }
}
