/*
 * Lets the user mark ranges of the video timeline and give each a playback speed, shown as
 * snippets on a seek bar and stored as SpeedBeans in editConfig, a working copy of the held edit
 * info. A snippet and its bean share one id, and lookups match the bar's centre snippet to a bean
 * by that id. The add button opens ChangeSpeedEditDialog bounded by the neighbouring ranges; its
 * result returns as a SpeedChangeEvent that updates the centre range or adds a new one. Saving
 * writes editConfig back to EditInfoHolder, then either saves the video here or posts a speed-done
 * event and finishes.
 */
package com.dravelor.recorder.video.speed;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dravelor.recorder.R;
import com.dravelor.recorder.bean.SpeedBean;
import com.dravelor.recorder.editstate.EditInfoHolder;
import com.dravelor.recorder.editstate.VideoEditPlayerInfo;
import com.dravelor.recorder.event.EditDoneEvent2;
import com.dravelor.recorder.event.PreviewSaveEvent;
import com.dravelor.recorder.event.SpeedChangeEvent;
import com.dravelor.recorder.statistics.StatisticsReporter;
import com.dravelor.recorder.utils.TimeUtils;
import com.dravelor.recorder.utils.ToastUtils;
import com.dravelor.recorder.utils.TypefaceHelper;
import com.dravelor.recorder.video.SnippetTimelineSetup;
import com.dravelor.recorder.video.VideoEditPreviewActivity;
import com.dravelor.recorder.video.VideoEditSuccessActivity;
import com.dravelor.recorder.video.VideoEditWithPlayerActivity;
import com.dravelor.recorder.widget.SnippetSeekBarContainerForSpeed;
import com.dravelor.recorder.widget.SnippetSeekBarForSpeed;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChangeSpeedActivity extends VideoEditWithPlayerActivity implements View.OnClickListener {
    private ImageView leftButton;
    /**
     * Working copy of the edit info; speed ranges are added, changed and removed here and reach
     * EditInfoHolder only in onSaveClicked. readIntent must set it before setupTitleBar reads it.
     */
    private VideoEditPlayerInfo editConfig;
    private View addMusicButton;
    private boolean hasSourceRange;

    private TextView addMusicText, previewText;
    private TextView leftTimeText;
    private TextView rightTimeText;
    private View speedLayout;
    private TextView speedText;

    /**
     * Timeline position last reported by the bar's centre listener; a new speed range starts here.
     */
    private long currentPosition;
    /**
     * Last progress from the player's seek bar, put back on the snippet bar after a range is
     * edited.
     */
    private int seekProgress;
    private SnippetSeekBarContainerForSpeed snippetBar;
    private TextView snippetTimeText;
    /**
     * Start of the trim or of the removed middle; sourceEnd holds the removed middle's end.
     */
    private long startOffset;
    private long sourceEnd;
    private SnippetTimelineSetup snippetHelper;
    /**
     * Bean whose snippet sat at the bar's centre when a handle was last released, or null.
     */
    private SpeedBean selectedSpeed;
    /**
     * Length of the edited timeline: the trim length, the full length minus the removed middle, or
     * the full length.
     */
    private long totalDuration;
    private int videoDuration;

    public static void launch(Context context, String videoPath, boolean saveHere) {
        Intent i = new Intent(context, ChangeSpeedActivity.class);
        i.putExtra("extra_video_path", videoPath);
        i.putExtra("extra_need_to_save_here", saveHere);
        context.startActivity(i);
    }

    @Override
    protected void readIntent() {
        super.readIntent();
        this.videoDuration = TimeUtils.getMediaDuration(videoPath);
        this.editConfig = EditInfoHolder.copyEditInfo();
        VideoEditPlayerInfo config = EditInfoHolder.getEditInfo();
        if (config != null) {
            VideoEditPlayerInfo.TrimInfo trimInfo = config.trimInfo;
            VideoEditPlayerInfo.RemoveMidInfo removeMidInfo = config.removeMidInfo;
            // Trim wins over a removed middle. Example: a 60 000 video with 10 000 to 25 000
            // removed gives 45 000; a trim of 5 000 to 20 000 gives 15 000 whatever else is set.
            if (trimInfo != null) {
                this.videoDuration = (int) (trimInfo.endTime - trimInfo.startTime);
            } else if (removeMidInfo != null) {
                this.videoDuration = (int) (this.videoDuration - (removeMidInfo.end - removeMidInfo.start));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shouldOpenSuccess = false;
        sSaving = false;

        StatisticsReporter.reportVideoEdit("screenrecorder", "screenrecorder", "video_edit_1081");
        showExitDialog();
    }

    /**
     * Despite its name, puts the speed ranges already in editConfig back on the bar, reusing each
     * bean's id as the snippet id so later centre lookups find the bean. The speed label is shown
     * only when the first listed range starts at 0; the list is not sorted here.
     */
    private void showExitDialog() {
        if (editConfig != null && editConfig.speedInfo != null &&
            editConfig.speedInfo.speeds != null && editConfig.speedInfo.speeds.size() != 0) {
            List<SpeedBean> speedBeen = editConfig.speedInfo.speeds;
            for (SpeedBean speedBean : speedBeen) {
                snippetBar.addSnippet(speedBean.getId(), speedBean.getStartTime(), speedBean.getEndTime());
            }
            if (speedBeen.get(0).getStartTime() == 0)
                showSpeed(speedBeen.get(0));
        }

    }

    @Override
    protected int getTitleRes() {
        return R.string.video_edit_tool_speed;
    }

    @Override
    protected boolean isAdEnabled() {
        return needSaveHere;
    }

    @Override
    protected void onSaveClicked() {
        StatisticsReporter.reportVideoEdit("screenrecorder", "screenrecorder", "video_edit_1082");
        // editConfig is stored whether or not anything changed; with needSaveHere the video is
        // saved from this screen, otherwise the caller gets a speed-done event.
        EditInfoHolder.setEditInfo(editConfig);
        if (needSaveHere) {
            saveVideo(VideoEditSuccessActivity.BackTarget.BACK_TO_SPEED);
        } else {
            EventBus.getDefault().post(EditDoneEvent2.speedDone());
            finish();
        }
    }

    @Override
    protected VideoEditPlayerInfo createDefaultEditInfo() {
        // Returns the working copy itself, not a fresh config, so the player starts from the same
        // object the speed edits change.
        return editConfig;
    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        // The tool layout is set before every lookup below, and showSaveFailure runs only after
        // snippetBar is found because it wires listeners to it.
        setToolLayout(R.layout.video_edit_change_speed_layout);

        leftTimeText = ((TextView) findViewById(R.id.music_snippetbar_left_time));
        rightTimeText = ((TextView) findViewById(R.id.music_snippetbar_right_time));

        speedLayout = findViewById(R.id.lly_current_speed);
        speedText = (TextView) findViewById(R.id.tv_current_speed);
        findViewById(R.id.img_delete_edited).setOnClickListener(this);

        findViewById(R.id.add_music_preview_btn).setOnClickListener(this);
        addMusicButton = findViewById(R.id.add_music_btn);
        addMusicButton.setOnClickListener(this);
        leftButton = ((ImageView) findViewById(R.id.add_music_left_btn));
        previewText = (TextView) findViewById(R.id.tv_preview);
        addMusicText = (TextView) findViewById(R.id.tv_add_music);
        snippetBar = (SnippetSeekBarContainerForSpeed) findViewById(R.id.snippetbar_container);
        snippetTimeText = (TextView) findViewById(R.id.music_snippetbar_time);
        mVideoEditPlayer.setClick2Start(true);
        showSaveFailure();
        TypefaceHelper.applyDefault(previewText, addMusicText, speedText, snippetTimeText);
    }

    /**
     * Despite its name, sizes the timeline and installs the bar's listeners. Trim is checked
     * first, then the removed middle, then the full media. Example: a 60 000 source with 10 000 to
     * 25 000 removed gives totalDuration 60 000 - 25 000 + 10 000 = 45 000, startOffset 10 000 and
     * sourceEnd 25 000.
     */
    private void showSaveFailure() {
        VideoEditPlayerInfo.TrimInfo trimInfo = editConfig.trimInfo;
        VideoEditPlayerInfo.RemoveMidInfo removeMidInfo = editConfig.removeMidInfo;

        if (trimInfo != null) {
            totalDuration = trimInfo.endTime - trimInfo.startTime;
            startOffset = trimInfo.startTime;
            snippetHelper = new SnippetTimelineSetup(snippetBar, videoPath, totalDuration, trimInfo.startTime);
        } else if (removeMidInfo != null) {
            totalDuration = TimeUtils.getMediaDuration(videoPath) - removeMidInfo.end + removeMidInfo.start;
            startOffset = removeMidInfo.start;
            sourceEnd = removeMidInfo.end;
            hasSourceRange = true;
            snippetHelper = new SnippetTimelineSetup(snippetBar, videoPath, totalDuration, removeMidInfo.start, removeMidInfo.end);
        } else {
            totalDuration = TimeUtils.getMediaDuration(videoPath);
            snippetHelper = new SnippetTimelineSetup(snippetBar, videoPath, totalDuration, 0L);
        }

        snippetBar.setCenterValueChangeListener(new SnippetSeekBarForSpeed.CenterValueListener() {

            @Override
            public void onCenterValueChanged(long value) {
                // Moving the bar's centre records the position and seeks the player there.
                currentPosition = value;
                mVideoEditPlayer.seekTo((int) value);
            }

        });
        snippetBar.setSlideListener(new SnippetSeekBarForSpeed.SlideListener() {

            @Override
            public void onHandlePressed(int handle) {
                // Handle 1 drives the left time label and 2 the right; any other value is ignored.
                if (handle == 1) {
                    leftTimeText.setVisibility(View.VISIBLE);
                } else if (handle == 2) {
                    rightTimeText.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onHandleDragged(int handle, long value) {
                if (handle == 1) {
                    leftTimeText.setText(TimeUtils.formatWithTenths(value));
                } else if (handle == 2) {
                    rightTimeText.setText(TimeUtils.formatWithTenths( value));
                }
            }

            @Override
            public void onHandleReleased(int handle) {
                // Selection and label are cleared first, so releasing away from any range leaves
                // nothing shown.
                selectedSpeed = null;
                if (speedLayout.getVisibility() == View.VISIBLE) {
                    speedLayout.setVisibility(View.INVISIBLE);
                }
                SnippetSeekBarForSpeed.Snippet snippetAtCenter = snippetBar.getSnippetAtCenter();
                if (snippetAtCenter != null) {
                    // A centre snippet implies speedInfo.speeds is set, since this class adds
                    // snippets only alongside beans.
                    for (SpeedBean speedBean : editConfig.speedInfo.speeds) {
                        if (speedBean.getId() == snippetBar.getSnippetAtCenter().snippetId) {
                            selectedSpeed = speedBean;
                        }
                    }
                    if (selectedSpeed != null) {
                        showSpeed(selectedSpeed);
                        leftTimeText.setVisibility(View.GONE);
                        rightTimeText.setVisibility(View.GONE);
                        leftTimeText.setText(TimeUtils.formatWithTenths( 0));
                        rightTimeText.setText(TimeUtils.formatWithTenths( 0));

                        // Dragged bounds are copied into the bean, and save is enabled only when
                        // they actually moved.
                        if (selectedSpeed.getStartTime() != snippetAtCenter.startTime || selectedSpeed.getEndTime() != snippetAtCenter.endTime) {
                            selectedSpeed.setStartTime(snippetAtCenter.startTime);
                            selectedSpeed.setEndTime(snippetAtCenter.endTime);
                            saveEnabled = true;
                        }
                        leftTimeText.setVisibility(View.GONE);
                    }
                }


            }
        });
    }

    @Override
    protected void onSeekProgress(SeekBar seekBar, int progress) {
        this.seekProgress = progress;
        this.snippetTimeText.setText(TimeUtils.formatWithTenths(progress));
        if (this.snippetBar != null) {
            this.snippetBar.setCenterValue(progress);
        }
    }


    @Subscribe(priority = 1, threadMode = ThreadMode.POSTING)
    public void onPreviewSaveEvent(PreviewSaveEvent event) {
        EventBus.getDefault().cancelEventDelivery(event);
        onSaveClicked();
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.add_music_btn:
                // Needs at least 1000 of timeline after the player's shown progress: with
                // totalDuration 45 000 and progress 44 500 only 500 remains, so a toast is shown
                // and nothing opens.
                if (totalDuration - mVideoEditPlayer.getShowProgress() < 1000L) {
                    ToastUtils.showToast(R.string.at_least_one_second_of_video);
                    break;
                }
                if (snippetBar.getSnippetAtCenter() != null) {
                    for (SpeedBean speedBean : editConfig.speedInfo.speeds) {
                        if (speedBean.getId() == snippetBar.getSnippetAtCenter().snippetId) {

                            // limit the edited range to the gap between the neighbouring snippets
                            long curStart = speedBean.getStartTime();
                            long curEnd = speedBean.getEndTime();
                            long minLeft = 0L;
                            long maxRight = totalDuration;
                            // Ranges starting after this one lower maxRight to the nearest start,
                            // ranges ending before it raise minLeft to the nearest end, and the
                            // bean itself matches neither test. Example: beans 2 000-5 000, 8
                            // 000-12 000 and 20 000-25 000, editing the middle one, give minLeft 5
                            // 000 and maxRight 20 000.
                            for (SpeedBean tempSpeedBean : editConfig.speedInfo.speeds) {
                                if (curStart < tempSpeedBean.getStartTime()) {
                                    if (maxRight > tempSpeedBean.getStartTime()) {
                                        maxRight = tempSpeedBean.getStartTime();
                                    }
                                } else if (curStart > tempSpeedBean.getEndTime()) {
                                    if (minLeft < tempSpeedBean.getEndTime()) {
                                        minLeft = tempSpeedBean.getEndTime();
                                    }
                                }
                            }
                            // The end is clamped to the next range's start, but the start is
                            // passed unchanged.
                            if (curEnd > maxRight)
                                curEnd = maxRight;
                            ChangeSpeedEditDialog dialog = new ChangeSpeedEditDialog(this, true, speedBean.getSpeed(), curStart, curEnd, minLeft, maxRight);
                            dialog.show();
                            VdsAgent.showDialog((Dialog) dialog);
                        }
                    }
                } else {
                    // With no range at the centre, a new one is offered at speed 1.0, spanning
                    // from the centre position to the next range's start or the timeline end.
                    long range = currentPosition;
                    long minLeft = 0;
                    long maxRange = totalDuration;
                    boolean check = true;
                    if(editConfig.speedInfo != null && editConfig.speedInfo.speeds != null) {
                        for (SpeedBean speedBean : editConfig.speedInfo.speeds) {
                            if (range < speedBean.getStartTime()) {
                                // A following range starting less than 1000 after the position
                                // leaves too little room: at 19 200 with a range at 20 000 the gap
                                // is 800, so check fails. This break leaves only the loop, not the
                                // switch.
                                if (speedBean.getStartTime() - range < 1000L) {
                                    check = false;
                                    break;
                                }
                                if (maxRange > speedBean.getStartTime()) {
                                    maxRange = speedBean.getStartTime();
                                }
                            } else if (range > speedBean.getEndTime()) {
                                if (minLeft < speedBean.getEndTime()) {
                                    minLeft = speedBean.getEndTime();
                                }
                            }
                        }
                    }
                    if (check) {
                        ChangeSpeedEditDialog dialog = new ChangeSpeedEditDialog(this, false, 1.0F, range, maxRange, minLeft, maxRange);
                        dialog.show();
                        VdsAgent.showDialog((Dialog) dialog);
                    } else {
                        ToastUtils.showToast(getString(R.string.at_least_one_second_of_video));
                    }
                }
                break;
            case R.id.add_music_preview_btn:
                // Preview uses the player's current info, including unsaved speed ranges.
                VideoEditPreviewActivity.setPendingEditInfo(mVideoEditPlayer.getPlayerInfo());
                VideoEditPreviewActivity.start(this, videoPath, true, 4, -1 ,true);
                break;
            case R.id.img_delete_edited:
                // Deleting removes both the bean and the snippet with the centre's id; save turns
                // off once no ranges remain.
                if (snippetBar.getSnippetAtCenter() != null) {
                    VideoEditPlayerInfo.SpeedInfo info = editConfig.speedInfo;
                    SpeedBean delBean = null;
                    for (SpeedBean speedBean : editConfig.speedInfo.speeds) {
                        if (speedBean.getId() == snippetBar.getSnippetAtCenter().snippetId) {
                            delBean = speedBean;
                        }
                    }

                    if (delBean != null) {
                        info.speeds.remove(delBean);
                        snippetBar.removeSnippet(snippetBar.getSnippetAtCenter().snippetId);
                        if (info.speeds.size() == 0) {
                            saveEnabled = false;
                        }
                    }

                }
                // The label is cleared and the player refreshed even when nothing was at the
                // centre.
                speedText.setText("");
                speedLayout.setVisibility(View.INVISIBLE);
                mVideoEditPlayer.updateSpeedBeans();
                showSavingAnim();

                break;
        }
    }

    private void showSavingAnim() {

    }

    @Override
    protected void onBackAction() {
        super.onBackAction();

    }



    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Only a save-here session clears the held edit info on close; otherwise what
        // onSaveClicked stored stays for the caller.
        if (needSaveHere) {
            EditInfoHolder.clearEditInfo();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }


    /**
     * Dialog results arrive on the main thread. Edit mode rewrites the centre snippet and its
     * bean; otherwise the bar assigns a new id that the new bean shares.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSpeedEdited(SpeedChangeEvent speedChangeEvent) {
        if (speedChangeEvent.isEditMode()) {
            // Edit mode expects a centre snippet to still exist, as it did when the dialog opened.
            SnippetSeekBarForSpeed.Snippet centerSnippet = snippetBar.getSnippetAtCenter();
            for (SpeedBean speedBean : editConfig.speedInfo.speeds) {
                if (speedBean.getId() == centerSnippet.snippetId) {
                    centerSnippet.startTime = speedChangeEvent.getStartTime();
                    centerSnippet.endTime = speedChangeEvent.getEndTime();
                    speedBean.setSpeed(speedChangeEvent.getSpeed());
                    speedBean.setStartTime(speedChangeEvent.getStartTime());
                    speedBean.setEndTime(speedChangeEvent.getEndTime());
                    showSpeed(speedBean);
                    if (this.snippetBar != null) {
                        this.snippetBar.setCenterValue(this.seekProgress);
                    }
                    // If the playback position falls outside the new bounds, the player jumps to
                    // that edge: after editing to 8 000-10 000 with progress 11 000, it seeks to
                    // 10 000.
                    if (seekProgress < speedBean.getStartTime()) {
                        try {
                            getVideoPlayer().seekTo((int) speedBean.getStartTime());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (seekProgress > speedBean.getEndTime()) {
                        try {
                            getVideoPlayer().seekTo((int) speedBean.getEndTime());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } else {
            long id = snippetBar.addSnippet(speedChangeEvent.getStartTime(), speedChangeEvent.getEndTime());
            SpeedBean addSpeed = new SpeedBean(id, speedChangeEvent.getStartTime(), speedChangeEvent.getEndTime(), speedChangeEvent.getSpeed());
            // speedInfo and its list are created on first use, since a config without speed edits
            // may have neither.
            if (editConfig.speedInfo == null) {
                editConfig.speedInfo = new VideoEditPlayerInfo.SpeedInfo();
            }
            VideoEditPlayerInfo.SpeedInfo info = editConfig.speedInfo;
            if (info.speeds == null) {
                info.speeds = new ArrayList<SpeedBean>();
            }
            info.speeds.add(addSpeed);
            editConfig.speedInfo.copyFrom(info);
            showSpeed(addSpeed);
            try {
                // Seek failures are printed and ignored, so the range stays recorded.
                getVideoPlayer().seekTo((int) addSpeed.getStartTime());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Any accepted dialog result, new or edited, enables save.
        if (!saveEnabled) {
            saveEnabled = true;
        }
    }

    /**
     * Rounds the speed half-up to two places for the label, so 2 shows as 2.00x and 0.25 as 0.25x.
     */
    private void showSpeed(SpeedBean speedBean) {
        speedLayout.setVisibility(View.VISIBLE);
        double value = new BigDecimal(speedBean.getSpeed()).setScale(2, RoundingMode.HALF_UP).doubleValue();
        DecimalFormat df = new DecimalFormat("#0.00");
        speedText.setText(df.format(value) + "x");
    }


}
