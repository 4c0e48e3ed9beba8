/*
 * Lets the user pick a time range of a video, either to keep it (trim) or to cut it out (remove
 * middle), while the base class's player follows the selection. readIntent loads the mode, the
 * video length and any earlier range from the edit state in EditInfoHolder. setupTitleBar hands
 * that range to the seek bar, and the range callbacks move the player and toggle saving.
 * onSaveClicked checks the minimum length and, for trim, the subscription prompts. It then writes
 * the new range into editInfo2, remaps music and sticker times, stores editInfo2 back in
 * EditInfoHolder, and either saves here or posts EditDoneEvent2 and closes.
 */
package com.dravelor.recorder.video.trim;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dravelor.recorder.R;
import com.dravelor.recorder.bean.RateNewStrategyBean;
import com.dravelor.recorder.editstate.EditInfoHolder;
import com.dravelor.recorder.editstate.VideoEditPlayerInfo;
import com.dravelor.recorder.event.EditDoneEvent2;
import com.dravelor.recorder.event.PreviewSaveEvent;
import com.dravelor.recorder.logging.GatedLogger;
import com.dravelor.recorder.prefs.AppSettings;
import com.dravelor.recorder.statistics.StatisticsReporter;
import com.dravelor.recorder.vip.EventNames;
import com.dravelor.recorder.vip.SubscribeNavigator;
import com.dravelor.recorder.vip.SubscribeTracker;
import com.dravelor.recorder.vip.VipChecker;
import com.dravelor.recorder.utils.RateManager;
import com.dravelor.recorder.utils.TimeUtils;
import com.dravelor.recorder.utils.TypefaceHelper;
import com.dravelor.recorder.video.VideoEditPreviewActivity;
import com.dravelor.recorder.video.VideoEditSuccessActivity;
import com.dravelor.recorder.video.VideoEditWithPlayerActivity;
import com.dravelor.recorder.video.container.module.TimedTextSticker;

import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TrimVideoActivity extends VideoEditWithPlayerActivity implements View.OnClickListener {

    /**
     * Modes passed as "key_type"; readIntent defaults to TYPE_TRIM, and the else branches below
     * treat any value other than TYPE_TRIM as remove-middle.
     */
    private static final int TYPE_TRIM = 1;
    private static final int TYPE_REMOVE_MIDDLE = 2;

    private int editType;
    /**
     * Edit state read from EditInfoHolder in readIntent; it is changed here and written back only
     * by onSaveClicked.
     */
    private VideoEditPlayerInfo editInfo2;
    /**
     * Aliases of the range object inside editInfo2 when an earlier edit had one, else null until
     * onSaveClicked creates one; only the one matching editType is used.
     */
    private VideoEditPlayerInfo.TrimInfo trimInfo;
    private VideoEditPlayerInfo.RemoveMidInfo removeInfo;

    private TrimRangeSeekBar trimRangeSeekBar;
    private RangeSeekBarContainer rangeSeekBarContainer;
    /**
     * Video length in milliseconds from TimeUtils.getMediaDuration; 0 means it could not be read.
     */
    private int totalDuration;
    /**
     * The range loaded in readIntent; it is never updated while dragging, so onRangeSelected
     * compares against it to tell whether anything changed.
     */
    private long startTime;
    private long endTime;
    private View previewButton;

    /**
     * The extras carry the video path, the mode (TYPE_TRIM or TYPE_REMOVE_MIDDLE) and the
     * save-here flag.
     */
    public static void launch(Context context, String videoPath, int type, boolean directToSave) {
        Intent intent = new Intent(context, TrimVideoActivity.class);
        intent.putExtra("extra_video_path", videoPath);
        intent.putExtra("key_type", type);
        intent.putExtra("extra_need_to_save_here", directToSave);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // editType is only assigned in readIntent, so these branches depend on super.onCreate
        // having already run it; with 0, neither branch fires.
        if (editType == TYPE_REMOVE_MIDDLE) {
            StatisticsReporter.reportVideoEdit("screenrecorder", "screenrecorder", "video_edit_1021");
            StatisticsReporter.reportGrowing("removeshow", new String[0]);
        } else if (editType == TYPE_TRIM) {
            StatisticsReporter.reportVideoEdit("screenrecorder", "screenrecorder", "video_edit_1011");
            StatisticsReporter.reportGrowing("trimshow", new String[0]);
            // The guidance overlay is shown, then the setting is turned off right away so later
            // visits skip it.
            if (AppSettings.shouldShowTrimVideoGuidance()) {
                TrimVideoGuidanceDialog mTrimVideoGuidanceDialog = new TrimVideoGuidanceDialog(this, R.style.Dialog_Fullscreen, videoPath, totalDuration, startTime, endTime);
                mTrimVideoGuidanceDialog.show();
                VdsAgent.showDialog(mTrimVideoGuidanceDialog);
                AppSettings.dismissTrimVideoGuidance();
            }
        }
        shouldOpenSuccess = false;
        sSaving = false;
    }

    @Override
    protected void readIntent() {
        super.readIntent();
        editType = intent.getIntExtra("key_type", TYPE_TRIM);
        totalDuration = TimeUtils.getMediaDuration(videoPath);
        // A zero length means the file could not be measured, so the screen reports failure and
        // closes.
        if (totalDuration == 0) {
            Toast toast = Toast.makeText(this, R.string.failed_to_edit_video, Toast.LENGTH_SHORT);
            toast.show();
            VdsAgent.showToast(toast);
            finish();

        }
        editInfo2 = EditInfoHolder.copyEditInfo();
        // Resume from an earlier range of the same kind if editInfo2 has one; otherwise start and
        // end stay 0.
        if (editType == TYPE_TRIM) {
            trimInfo = editInfo2.trimInfo;
            if (trimInfo != null) {
                startTime = trimInfo.startTime;
                endTime = trimInfo.endTime;
            }
        } else {
            removeInfo = editInfo2.removeMidInfo;
            if (removeInfo != null) {
                startTime = removeInfo.start;
                endTime = removeInfo.end;
            }
        }
        // An end of 0 means no range was stored, so the whole video is selected; e.g. a 30000 ms
        // video with no earlier trim opens as 0–30000.
        if (endTime == 0) {
            endTime = totalDuration;
        }
    }

    @Override
    protected VideoEditPlayerInfo createDefaultEditInfo() {
        VideoEditPlayerInfo defaultEditInfo = super.createDefaultEditInfo();
        defaultEditInfo.rotationInfo = editInfo2.rotationInfo;
        return defaultEditInfo;
    }

    @Override
    protected int getTitleRes() {
        return (editType == TYPE_TRIM) ? R.string.common_trim : R.string.remove_middle;
    }

    /**
     * Priority 1 runs this before lower-priority subscribers, and cancelling delivery stops them
     * from also handling the save; EventBus only allows cancelling in POSTING mode, hence that
     * thread mode.
     */
    @Subscribe(threadMode = ThreadMode.POSTING, priority = 1)
    public void onPreviewSaveEvent(PreviewSaveEvent event) {
        EventBus.getDefault().cancelEventDelivery(event);
        onSaveClicked();
    }


    @Override
    protected void onSaveClicked() {
        // Stops with a toast when the kept part would be under one second.
        if (!showSaveFailure()) return;

        if(editType== TYPE_TRIM){
            StatisticsReporter.reportGrowing("editsaveclick", new String[]{"entrance", "videocut"});

            // Non-VIP trim saves may be diverted to a subscription prompt; if a prompt is shown,
            // or no rate strategy is available, the method returns and nothing is saved.
            if (!VipChecker.hasVipAccess()) {
                String reportMsg = SubscribeTracker.getChannel() + "_" + EventNames.getEventName(103) + "_" + "click";
                StatisticsReporter.reportVideoEdit("pay", "subscribenew", reportMsg);

                RateNewStrategyBean.RateNewStrategyBeanConfig rateStrategy = RateManager.getRateStrategy();
                if (rateStrategy == null) {
                    return;
                }
                // Rate type 1 picks between the first prompt and the alternate one by whether the
                // function was used before; any other type always tries the first prompt.
                if (rateStrategy.getRateType() == 1) {

                    if (!AppSettings.isUseFunction()) {
                        boolean showPendingPromo = SubscribeNavigator.showPendingPromo(this, 103);
                        if (showPendingPromo) {
                            AppSettings.setUseFunction(true);
                            return;
                        }
                    } else {
                        boolean showPendingPromo = SubscribeNavigator.showPendingPromoAlt(this, 103);
                        if (showPendingPromo) {
                            return;
                        }
                    }

                } else {
                    boolean showPendingPromo = SubscribeNavigator.showPendingPromo(this, 103);
                    if (showPendingPromo) {
                        AppSettings.setUseFunction(true);
                        return;
                    }
                }
            }

        }



        // Reached only when no prompt interrupted the save.
        AppSettings.setKeyFlag(false);
        AppSettings.setUseFunction(true);
        // Nothing changed on the seek bar and no earlier range exists, so there is nothing to save
        // and the screen just closes.
        if (!saveEnabled && trimInfo == null && removeInfo == null) {
            finish();
            return;
        }

        if(editType == TYPE_REMOVE_MIDDLE ){
            StatisticsReporter.reportGrowing("editsaveclick", new String[]{"entrance", "remove"});

            StatisticsReporter.reportVideoEdit("screenrecorder", "screenrecorder", "video_edit_1022");
        }else if(editType == TYPE_TRIM){
            StatisticsReporter.reportVideoEdit("screenrecorder", "screenrecorder", "video_edit_1012");

        }

       // The range is read from the seek bar here, so trimInfo or removeInfo hold the new values
       // by the time showExitDialog runs.
       if(editType == TYPE_TRIM){
           if(trimInfo == null)
               trimInfo = new VideoEditPlayerInfo.TrimInfo();

           trimInfo.startTime = trimRangeSeekBar.getStartTime();
           trimInfo.endTime = trimRangeSeekBar.getEndTime();
           // A trim that starts at 0 and ends within 100 ms of the end counts as no trim and is
           // removed from editInfo2; e.g. total 30000 with range 0–29950 leaves 50 ≤ 100. The
           // trimInfo field still holds the range for showExitDialog.
           if(trimInfo.startTime==0&& totalDuration- trimInfo.endTime<=100){
               editInfo2.trimInfo = null;
           }else
               editInfo2.trimInfo = trimInfo;
        }
        else{
           if(removeInfo==null)
                removeInfo = new VideoEditPlayerInfo.RemoveMidInfo();
            removeInfo.start = trimRangeSeekBar.getStartTime();
            removeInfo.end = trimRangeSeekBar.getEndTime();
            editInfo2.removeMidInfo = removeInfo;
        }
        // Must run before setEditInfo, because showExitDialog maps sticker times through
        // EditInfoHolder.getEditInfo(), which must still hold the previous edit state.
        showExitDialog();
        EditInfoHolder.setEditInfo(editInfo2);

        // Either save directly with a back target matching the mode, or hand the result back
        // through EditDoneEvent2 and close.
        if (needSaveHere) {
            saveVideo(editType == TYPE_TRIM ? VideoEditSuccessActivity.BackTarget.BACK_TO_TRIM : VideoEditSuccessActivity.BackTarget.BACK_TO_REMOVE);
        } else {
            if (editType == TYPE_TRIM) {
                EventBus.getDefault().post(EditDoneEvent2.trimDone());
            } else {
                EventBus.getDefault().post(EditDoneEvent2.removeDone());
            }
            finish();
        }
    }

    /**
     * Fits music and timed stickers to the new range. The first music item's positionLeft is
     * capped at the new length. Each sticker's times sit on the previous edited timeline, so they
     * are mapped to source times with the old edit info, then back onto the new timeline with
     * editInfo2.
     */
    public void showExitDialog() {
        //长度调整
        if (editInfo2.musicInfo != null && editInfo2.musicInfo.items != null && !editInfo2.musicInfo.items.isEmpty()) {
            VideoEditPlayerInfo.MusicItem firstMusic = editInfo2.musicInfo.items.get(0);
            if (firstMusic != null) {
                long videoDuration;
                // New length: trim keeps end − start; remove keeps the rest, e.g. 60000 total
                // minus a 10000–25000 cut gives 45000.
                if (editType == TYPE_TRIM) {
                    videoDuration = trimInfo.endTime - trimInfo.startTime;
                } else {
                    videoDuration = totalDuration - removeInfo.end + removeInfo.start;
                }
                firstMusic.positionLeft = Math.min(firstMusic.positionLeft, videoDuration);
            }
        }
        if (editInfo2.containerInfo != null && editInfo2.containerInfo.modules != null && !editInfo2.containerInfo.modules.isEmpty()) {
            Iterator<TimedTextSticker> iterator = editInfo2.containerInfo.modules.iterator();
            while (iterator.hasNext()) {
                TimedTextSticker sticker = iterator.next();
                long outStart = toOutputTime(EditInfoHolder.getEditInfo(), sticker.getStartTime());
                long outEnd = toOutputTime(EditInfoHolder.getEditInfo(), sticker.getEndTime());
                //对时间轴的开始结束点做位调整
                if (editType == TYPE_TRIM) {
                    // Stickers wholly outside the kept range are dropped, and the others are
                    // clamped to it. E.g. with no earlier edit, a sticker at 5000–12000 with a
                    // trim of 10000–40000 becomes 10000–12000 in source time and 0–2000 on the new
                    // timeline.
                    if (outStart > trimInfo.endTime || outEnd < trimInfo.startTime) {
                        iterator.remove();
                    } else {
                        long outStart2 = Math.max(outStart, trimInfo.startTime);
                        long outEnd2 = Math.min(outEnd, trimInfo.endTime);
                        sticker.setStartTime(toPlayerPosition(editInfo2, (int) outStart2));
                        sticker.setEndTime(toPlayerPosition(editInfo2, (int) outEnd2));
                    }
                } else {
                    // Only stickers lying wholly inside the removed part are dropped; the others
                    // keep their source times, and toPlayerPosition collapses any part that falls
                    // inside the cut.
                    if (outStart >= removeInfo.start && outEnd <= removeInfo.end) {
                        iterator.remove();
                    } else {
                        long outStart2 = outStart;
                        long outEnd2 = outEnd;
                        sticker.setStartTime(toPlayerPosition(editInfo2, (int) outStart2));
                        sticker.setEndTime(toPlayerPosition(editInfo2, (int) outEnd2));
                    }
                }
            }
        }

    }

    //编辑之后 时间轴上的时间点对应的真实时间点
    public static long toOutputTime(VideoEditPlayerInfo editInfo, long outStart) {
        // Maps a position on the edited timeline to source time. A trim range takes precedence and
        // adds its start; otherwise a removed range adds its length only to positions after its
        // start. E.g. with a cut of 10000–25000, 12000 → 27000 while 10000 stays 10000.
        if (editInfo != null && editInfo.trimInfo != null && editInfo.trimInfo.hasRange()) {
            return outStart + editInfo.trimInfo.startTime;
        } else if (editInfo != null && editInfo.removeMidInfo != null && editInfo.removeMidInfo.hasRange() && outStart > editInfo.removeMidInfo.start) {
            return outStart + editInfo.removeMidInfo.end - editInfo.removeMidInfo.start;
        }
        return outStart;
    }

    //播放器实际播放的时间对应编辑之后的时间
    private long toPlayerPosition(VideoEditPlayerInfo editInfo, int position) {
        // Reverse direction, from source time to the edited timeline. With a trim, positions
        // before its start give 0 and those inside shift back by the start, e.g. start 10000 maps
        // 12000 → 2000.
        if (editInfo != null && editInfo.trimInfo != null && editInfo.trimInfo.hasRange()) {
            int min = (int) editInfo.trimInfo.startTime;
            int max = (int) editInfo.trimInfo.endTime;
            return position < min ? 0 : (position > max ? max : position - min);
        } else if (editInfo != null && editInfo.removeMidInfo != null && editInfo.removeMidInfo.hasRange()) {
            // With a removed range, earlier positions are unchanged, positions inside the cut
            // collapse to its start and later ones shift back by its length; e.g. with a cut of
            // 10000–25000, 20000 → 10000 and 30000 → 15000.
            int min = (int) editInfo.removeMidInfo.start;
            int max = (int) editInfo.removeMidInfo.end;
            return position <= min ? position : (position <= max ? min : position - max + min);
        } else {
            return position;
        }
    }


    @Override
    protected boolean isAdEnabled() {
        // Ads are only enabled when this screen saves the video itself.
        return needSaveHere;
    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        // Inflates the range tools and seeds them with the range from readIntent, so readIntent
        // must have run first.
        setToolLayout(R.layout.video_edit_trim_layout);
        trimRangeSeekBar = (TrimRangeSeekBar) findViewById(R.id.trim_range_seek_bar);
        trimRangeSeekBar.setVideoInfo(videoPath, totalDuration, startTime, endTime);
        trimRangeSeekBar.setOnRangeChangeCallBack(rangeChangeListener);
        trimRangeSeekBar.setType(editType);
        rangeSeekBarContainer = (RangeSeekBarContainer) findViewById(R.id.trim_range_seek_bar_container);
        rangeSeekBarContainer.setRange(startTime, endTime);
        previewButton = findViewById(R.id.trim_preview_btn);
        previewButton.setOnClickListener(this);
        mVideoEditPlayer.setClick2Start(true);
        TypefaceHelper.applyDefault((TextView) findViewById(R.id.tv_trim_preview));
    }

    @Override
    protected void onVideoReady() {
        // Waits 300 ms before seeking to the range start; the isDestroyed check skips the seek if
        // the screen closed in the meantime.
        runDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isDestroyed()) {
                    mVideoEditPlayer.seekTo((int) startTime);
                }
            }
        }, 300);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // Preview needs the same one-second minimum as saving.
        if (!showSaveFailure()) {
            return;
        }

        // Builds a separate edit info holding only the rotation and the current range, so
        // previewing never touches editInfo2 or EditInfoHolder.
        VideoEditPlayerInfo editInfo = new VideoEditPlayerInfo();
        if (editInfo2.rotationInfo != null) {
            editInfo.rotationInfo = new VideoEditPlayerInfo.RotationInfo();
            editInfo.rotationInfo.copyFrom(editInfo2.rotationInfo);
        }
        if (editType == TYPE_TRIM) {
            VideoEditPlayerInfo.TrimInfo trimInfo = new VideoEditPlayerInfo.TrimInfo();
            trimInfo.startTime = trimRangeSeekBar.getStartTime();
            trimInfo.endTime = trimRangeSeekBar.getEndTime();
            editInfo.trimInfo = trimInfo;
        } else {
            VideoEditPlayerInfo.RemoveMidInfo removeInfo = new VideoEditPlayerInfo.RemoveMidInfo();
            removeInfo.start = trimRangeSeekBar.getStartTime();
            removeInfo.end = trimRangeSeekBar.getEndTime();
            editInfo.removeMidInfo = removeInfo;
        }
        GatedLogger.debug("VideoEditPlayerInfo", editInfo.toString());
        GatedLogger.debug("VideoEditPlayerInfo", String.valueOf(1));
        // The edit info is parked on VideoEditPreviewActivity before starting it; the mode
        // argument is 2 for trim and 3 for remove.
        VideoEditPreviewActivity.setPendingEditInfo(editInfo);
        VideoEditPreviewActivity.start(this, videoPath, true, editType == TYPE_TRIM ? 2 : 3, -1, true);
    }

    /**
     * Returns true when the kept part would last at least 1000 ms, else shows a toast and returns
     * false. Trim keeps end − start and remove keeps total − end + start; e.g. total 5000 with a
     * cut of 500–4800 keeps 700 and fails.
     */
    private boolean showSaveFailure() {

        long sumTime = editType == TYPE_TRIM ? trimRangeSeekBar.getEndTime() - trimRangeSeekBar.getStartTime() : totalDuration - trimRangeSeekBar.getEndTime() + trimRangeSeekBar.getStartTime();
        if (sumTime < 1000) {
            Toast toast = Toast.makeText(this, R.string.at_least_one_second_of_video, Toast.LENGTH_SHORT);
            toast.show();
            VdsAgent.showToast(toast);
            return false;
        }
        return true;
    }

    /**
     * While a handle moves, the highlighted range follows and the player seeks to the moved edge.
     * Once the handle is released, saving is enabled only if the range differs from the one loaded
     * in readIntent.
     */
    private TrimRangeSeekBar.RangeChangeListener rangeChangeListener = new TrimRangeSeekBar.RangeChangeListener() {
        @Override
        public void onRangeChanging(boolean left, long start, long end) {
            rangeSeekBarContainer.setRange(start, end);
            if (left) {
                mVideoEditPlayer.seekTo((int) start);
            } else {
                mVideoEditPlayer.seekTo((int) end);
            }
        }

        @Override
        public void onRangeSelected(long start, long end) {
            if (start == startTime && end == TrimVideoActivity.this.endTime) {
                setSaveEnabled(false);
            } else {
                setSaveEnabled(true);
            }
        }

    };

    @Override
    protected void onBackAction() {
        // Reports which screen was left before the base class handles back.
        if (editType == TYPE_REMOVE_MIDDLE) {
            StatisticsReporter.reportVideoEdit("video_edit", "102", "remove_back");
        } else if (editType == TYPE_TRIM) {
            StatisticsReporter.reportVideoEdit("video_edit", "101", "trim_back");
        }
        super.onBackAction();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the save-here mode clears the shared edit state on close; otherwise the state
        // stored by onSaveClicked is left in place.
        if (needSaveHere) {
            EditInfoHolder.clearEditInfo();
        }
    }


    /**
     * Runs the same save flow as the save button, on the main thread, since that flow shows toasts
     * and reads views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void saveAddBGMusic(AddBgMusicEvent event) {
        onSaveClicked();
    }
}
