/*
 * Lets the user attach one background music track to a video being edited, place it on a snippet
 * bar, adjust it, and then either save the video here or hand the edit back to the caller.
 * readIntent copies the shared edit from EditInfoHolder and works out the effective video length.
 * setupTitleBar builds the snippet bar. onCreate reads fields that both of them set right after
 * super.onCreate, so it relies on them having run by then. Music is picked through
 * MusicListActivity and onActivityResult, and dragging or BgmEditDialog then changes the selected
 * track. After each change, showSavingAnim passes the list to the player and enables save only
 * when the track differs from the stored edit. onSaveClicked writes the copy back when VIP access
 * allows it, and otherwise opens a subscription offer.
 */
package com.dravelor.recorder.video.music;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dravelor.recorder.R;
import com.dravelor.recorder.app.AppContext;
import com.dravelor.recorder.bean.RateNewStrategyBean;
import com.dravelor.recorder.editstate.EditInfoHolder;
import com.dravelor.recorder.editstate.VideoEditPlayerInfo;
import com.dravelor.recorder.event.EditDoneEvent2;
import com.dravelor.recorder.event.PreviewSaveEvent;
import com.dravelor.recorder.prefs.AppSettings;
import com.dravelor.recorder.statistics.StatisticsReporter;
import com.dravelor.recorder.vip.EventNames;
import com.dravelor.recorder.vip.SubscribeNavigator;
import com.dravelor.recorder.vip.SubscribeTracker;
import com.dravelor.recorder.vip.VipChecker;
import com.dravelor.recorder.utils.FileUtils;
import com.dravelor.recorder.utils.RateManager;
import com.dravelor.recorder.utils.TimeUtils;
import com.dravelor.recorder.utils.ToastUtils;
import com.dravelor.recorder.utils.TypefaceHelper;
import com.dravelor.recorder.video.MusicSnippetController;
import com.dravelor.recorder.video.VideoEditPreviewActivity;
import com.dravelor.recorder.video.VideoEditSuccessActivity;
import com.dravelor.recorder.video.VideoEditWithPlayerActivity;
import com.dravelor.recorder.widget.SnippetSeekBar;
import com.dravelor.recorder.widget.SnippetSeekBarContainer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AddBGMusicActivity extends VideoEditWithPlayerActivity
        implements View.OnClickListener {
    /**
     * Matches the music picker's reply in onActivityResult.
     */
    private static final int REQUEST_CODE_SELECT_MUSIC = 0x43;

    /**
     * Puts the video path and the save-here flag into the intent. When the flag is true, this
     * screen saves the video itself and clears the shared edit on destroy. When it is false, it
     * posts EditDoneEvent2 and returns.
     */
    public static void start(Context context, String videoFile, boolean needSaveHere) {
        Intent intent = new Intent(context, AddBGMusicActivity.class);
        intent.putExtra("extra_video_path", videoFile);
        intent.putExtra("extra_need_to_save_here", needSaveHere);
        context.startActivity(intent);
    }

    /**
     * Same as start; it only forwards the arguments.
     */
    public static void launch(Context context, String videoFile, boolean needSaveHere) {
        start(context, videoFile, needSaveHere);
    }

    private TextView musicNameText;
    private TextView previewText;
    private View musicInfoContainer;
    private View addMusicBtn;

    private TextView confirmText;
    private ImageView leftBtn;
    private TextView leftTimeText;
    private TextView rightTimeText;
    private TextView musicTimeText;
    private SnippetSeekBarContainer snippetSeekBarContainer;
    /**
     * Handle returned by addSnippet, used to find or remove the track's snippet. It must be
     * replaced each time the snippet is added again.
     */
    private long snippetPosition;
    /**
     * Effective length in ms after a trim or middle removal; it is the right end of new and
     * looping snippets.
     */
    private int videoDuration;
    /**
     * Set only by detectAudioTrack and passed on to BgmEditDialog.
     */
    private boolean hasAudioTrack;
    /**
     * Full length of the selected music file; a value of 0 is treated as unreadable.
     */
    private long musicLength;
    /**
     * Length covered by the snippet bar, set in initSnippetBar; adding or editing needs at least
     * 1000 ms between the current progress and this value.
     */
    private long musicDuration;
    private int currentProgress;
    /**
     * This field and the next two are only handed to the guidance dialog so that it builds the
     * same bar.
     */
    private long musicStartOffset;
    private long originalEndMs;
    private boolean hasSnippetEnd;
    /**
     * Music list of the copied edit. It stays null until a track is added if the copy had none,
     * and saving while it is null just finishes.
     */
    private VideoEditPlayerInfo.MusicInfo musicTrackList;
    /**
     * Private copy that reaches EditInfoHolder only in onSaveClicked, so leaving without saving
     * keeps the shared edit unchanged.
     */
    private VideoEditPlayerInfo editState;

    /**
     * First and only item of musicTrackList, or null when no track is chosen.
     */
    private VideoEditPlayerInfo.MusicItem selectedTrack;
    private MusicSnippetController snippetController;

    @Override
    protected void readIntent() {
        super.readIntent();

        // Starts from the full file length; the block below may shorten it.
        videoDuration = TimeUtils.getMediaDuration(videoPath);
        detectAudioTrack();

        // Later changes go to this copy, not to the held edit.
        editState = EditInfoHolder.copyEditInfo();

        musicTrackList = editState.musicInfo;

        // Uses the held original rather than the copy, and a trim takes precedence over a middle
        // removal. Example: a 60000 ms file with removal 10000..25000 gives 45000, and a trim of
        // 5000..20000 gives 15000.
        VideoEditPlayerInfo originInfo = EditInfoHolder.getEditInfo();
        if (originInfo != null) {
            VideoEditPlayerInfo.TrimInfo trim = originInfo.trimInfo;
            VideoEditPlayerInfo.RemoveMidInfo removeMiddle = originInfo.removeMidInfo;
            if (trim != null) {
                videoDuration = (int) (trim.endTime - trim.startTime);
            } else if (removeMiddle != null) {
                videoDuration = (int) (videoDuration - (removeMiddle.end - removeMiddle.start));
            }
        }
    }

    /**
     * If the copy already holds a track, this restores it: dims confirm and left, disables adding,
     * shows the name and places its snippet at the stored bounds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (musicTrackList != null) {
            List<VideoEditPlayerInfo.MusicItem> items = musicTrackList.items;
            if (items != null && items.size() > 0) {
                selectedTrack = items.get(0);
                confirmText.setAlpha(0.5f);
                leftBtn.setAlpha(0.5f);
                addMusicBtn.setClickable(false);
                musicNameText.setText(selectedTrack.musicName);
                musicInfoContainer.setVisibility(View.VISIBLE);
                musicLength = TimeUtils.getMediaDuration(selectedTrack.musicPath);
                snippetPosition = snippetSeekBarContainer.addSnippet(selectedTrack.positionLeft,
                        selectedTrack.positionRight);
            }
        }
        // Save starts off and is turned on by showSavingAnim only after a change.
        showExitDialog = false;
        saveEnabled = false;
        // The guidance is shown once; the flag is cleared right after showing it. The values come
        // from initSnippetBar, which ran during setupTitleBar.
        if(AppSettings.shouldShowAddMusicGuidance()){
            Dialog dialog = new AddBGMusicGuidanceDialog(this, R.style.Dialog_Fullscreen,
                    videoPath, musicDuration, musicStartOffset, originalEndMs, hasSnippetEnd);
            dialog.show();
            VdsAgent.showDialog(dialog);
            AppSettings.dismissAddMusicGuidance();
        }
        StatisticsReporter.reportGrowing("addmusicshow", new String[0]);
    }

    @Override
    protected int getTitleRes() {
        return R.string.add_music;
    }

    /**
     * Ads only when this screen saves the video itself.
     */
    @Override
    protected boolean isAdEnabled() {
        return needSaveHere;
    }

    /**
     * Gives the base class the copied edit, so the player starts from the same state this screen
     * changes.
     */
    @Override
    protected VideoEditPlayerInfo createDefaultEditInfo() {
        return editState;
    }

    /**
     * Inflates the tool layout, binds its views and listeners, and builds the snippet bar. This
     * runs before onCreate restores a stored track.
     */
    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        setToolLayout(R.layout.video_edit_add_music_layout);

        leftTimeText = (TextView) findViewById(R.id.music_snippetbar_left_time);
        rightTimeText= (TextView) findViewById(R.id.music_snippetbar_right_time);
        musicInfoContainer = findViewById(R.id.add_music_info_container);
        musicNameText = (TextView) findViewById(R.id.add_music_mp3_name);
        findViewById(R.id.add_music_delete_mp3).setOnClickListener(this);
        findViewById(R.id.add_music_preview_btn).setOnClickListener(this);
        addMusicBtn = findViewById(R.id.add_music_btn);
        addMusicBtn.setOnClickListener(this);
        findViewById(R.id.edit_music_btn).setOnClickListener(this);
        leftBtn = (ImageView) findViewById(R.id.add_music_left_btn);
        previewText = (TextView) findViewById(R.id.tv_preview);
        confirmText = (TextView) findViewById(R.id.tv_add_music);
        //两个进度条,一个是控制视频滑动距离,另一个是控制音乐添加区域

        snippetSeekBarContainer = (SnippetSeekBarContainer) findViewById(R.id.snippetbar_container);
        musicTimeText = (TextView) findViewById(R.id.music_snippetbar_time);
        mVideoEditPlayer.setClick2Start(true);
        initSnippetBar();
        TypefaceHelper.applyDefault(previewText, confirmText, musicNameText, musicTimeText);

    }

    /**
     * Chooses the bar length and offsets from the copy's trim or removal, in that order of
     * precedence. Example: a 60000 ms file with removal 10000..25000 gives musicDuration 45000,
     * offset 10000 and original end 25000. Without either, the bar spans the whole file from 0.
     */
    private void initSnippetBar() {
        //trim 和 remove 两个功能是互斥的,只会同时存在其中一个
        VideoEditPlayerInfo.TrimInfo trim = editState.trimInfo;
        VideoEditPlayerInfo.RemoveMidInfo removeMiddle = editState.removeMidInfo;
        if (trim != null) {
            musicDuration = trim.endTime-trim.startTime;
            musicStartOffset = trim.startTime;
            snippetController = new MusicSnippetController(snippetSeekBarContainer,
                    videoPath, musicDuration, trim.startTime);
        } else if (removeMiddle != null) {
            musicDuration = TimeUtils.getMediaDuration(videoPath)-removeMiddle.end + removeMiddle.start;
            musicStartOffset = removeMiddle.start;
            originalEndMs = removeMiddle.end;
            hasSnippetEnd = true;
            snippetController = new MusicSnippetController(snippetSeekBarContainer,
                    videoPath, musicDuration, removeMiddle.start, removeMiddle.end);
        } else {
            musicDuration = TimeUtils.getMediaDuration(videoPath);
            snippetController = new MusicSnippetController(snippetSeekBarContainer,
                    videoPath, musicDuration, 0L);
        }

        // Moving the bar's centre seeks the player to that ms value, cast to int.
        snippetSeekBarContainer.setCenterValueChangeListener(new SnippetSeekBar.CenterValueListener() {
            @Override
            public void onCenterValueChanged(long centerValue) {
                mVideoEditPlayer.seekTo((int) centerValue);
            }
        });
        snippetSeekBarContainer.setSlideListener(new SnippetSeekBar.SlideListener() {
            @Override
            public void onDragStart(int dragging) {

                // Value 1 drives the left time label and 2 the right one; other values are
                // ignored.
                if (dragging == 1) {
                    leftTimeText.setVisibility(View.VISIBLE);
                } else if(dragging == 2) {
                    rightTimeText.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onValueChanged(int dragging, long newValue) {
                if (dragging == 1) {
                    leftTimeText.setText(TimeUtils.formatWithTenths(newValue));
                } else if(dragging == 2) {
                    rightTimeText.setText(TimeUtils.formatWithTenths(newValue));
                }
            }

            @Override
            public void onDragEnd(int dragging) {
                // Acts only with a track whose snippet still exists. It hides and zeroes both
                // labels, copies the snippet bounds into the track, and then refreshes the player
                // and the save state.
                if (selectedTrack != null) {
                    SnippetSeekBar.Snippet snippet = snippetSeekBarContainer.findSnippet(snippetPosition);
                    if (snippet != null) {
                        leftTimeText.setVisibility(View.GONE);
                        rightTimeText.setVisibility(View.GONE);
                        leftTimeText.setText(TimeUtils.formatWithTenths(0L));
                        rightTimeText.setText(TimeUtils.formatWithTenths(0L));
                        selectedTrack.positionLeft = snippet.start;
                        selectedTrack.positionRight = snippet.end;
                        showSavingAnim();

                    }
                }
            }
        });
    }


    @Override
    protected void onSeekProgress(SeekBar seekBar, int progress) {
        // Remembered as the start position for a newly added track.
        currentProgress = progress;
        // Mirrors player progress on the time label and the bar centre; the container can still be
        // null if this fires before setupTitleBar.
        musicTimeText.setText(TimeUtils.formatWithTenths(progress));
        if (snippetSeekBarContainer != null) {
            snippetSeekBarContainer.setCenterValue(progress);
        }
    }

    @Override
    protected void onBackAction() {
        StatisticsReporter.reportVideoEdit("video_edit", "103", "music_back");
        super.onBackAction();
    }

    /**
     * With a list, it saves only under VIP access. It writes the copy back, then either saves here
     * or posts EditDoneEvent2 and finishes. Without access, it shows a subscription offer chosen
     * by the rate strategy.
     */
    @Override
    protected void onSaveClicked() {
        StatisticsReporter.reportGrowing("editsaveclick", new String[]{"entrance", "addmusic"});
        // A null list means no track was ever added or stored, so it leaves without saving.
        if (musicTrackList == null) {
            finish();
        } else {
            if (VipChecker.hasVipAccess()) { //判断是都能使用功能
                AppSettings.setUseFunction(true);
                StatisticsReporter.reportVideoEdit("screenrecorder", "screenrecorder", "video_edit_1032");
                String name = musicNameText.getText().toString();
                // Extra statistics only when the track name matches an existing online music file.
                if(!TextUtils.isEmpty(name) && FileUtils.onlineMusicExists(name)){
                    StatisticsReporter.reportVideoEdit("screenrecorder", "screenrecorder", "video_edit_1033");
                    StatisticsReporter.reportVideoEdit("screenrecorder", "screenrecorder", "video_edit_1034_" + name);
                }
                // Writes the copy back before saving or signalling, so both paths see the new
                // music.
                editState.musicInfo = musicTrackList;
                EditInfoHolder.setEditInfo(editState);
                if (needSaveHere) {
                    saveVideo(VideoEditSuccessActivity.BackTarget.BACK_TO_ADD_MUSIC);
                } else {
                    EventBus.getDefault().post(EditDoneEvent2.create());
                    finish();
                }
                AppSettings.setKeyFlag(false);
            } else { //弹出付费对话框
                    StatisticsReporter.reportVideoEdit("pay", "subscribenew", SubscribeTracker.getChannel() + "_" + EventNames.getEventName(114) + "_click");
                // A null strategy shows nothing. Type 1 shows offer 114 on first use and marks the
                // function as used, and shows the alternate offer afterwards. Any other type shows
                // offer 107.
                RateNewStrategyBean.RateNewStrategyBeanConfig rateStrategy = RateManager.getRateStrategy();
                if (rateStrategy != null) {
                    if (rateStrategy.getRateType() == 1) {
                        if(!AppSettings.isUseFunction()){
                            if (SubscribeNavigator.showPendingPromo(this, 114)) {
                                AppSettings.setUseFunction(true);
                            }
                        }else {
                            if (SubscribeNavigator.showPendingPromoAlt(this, 114)) {
                            }
                        }
                    } else {
                        if (SubscribeNavigator.showPendingPromo(this, 107)) {
                            AppSettings.setUseFunction(true);
                            StatisticsReporter.reportVideoEdit("pay", "subscribenew", SubscribeTracker.getChannel() + "_" + EventNames.getEventName(107) + "_click");
                        }
                    }
                }
            }
        }
    }

    // Handles the save request from the preview screen before lower-priority subscribers see it.
    @Subscribe(priority = 1, threadMode = ThreadMode.POSTING)
    public void onPreviewSaveEvent(PreviewSaveEvent bm) {
        // Stops lower-priority subscribers from also handling this save; EventBus allows
        // cancelling only from a POSTING-mode handler.
        EventBus.getDefault().cancelEventDelivery(bm);
        onSaveClicked();
    }


    /**
     * Handles four buttons: edit the track, delete it, preview the result, or pick new music.
     */
    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.edit_music_btn:
                // Example: with musicDuration 45000 and progress 44500, only 500 ms remain, so it
                // shows a toast. Otherwise it opens the edit dialog, which does nothing without a
                // track.
                if (musicDuration - mVideoEditPlayer.getShowProgress() < 1000) {
                    ToastUtils.showToast(R.string.at_least_one_second_of_video);
                } else {
                    showSaveFailure();
                }
                break;
            // Drops the only item, clears the selection, restores the add button and removes the
            // snippet. The following save-state refresh enables save if the stored edit still has
            // music.
            case R.id.add_music_delete_mp3:
                if (musicTrackList != null) {
                    musicTrackList.items.remove(0);
                }
                selectedTrack = null;
                musicNameText.setVisibility(View.INVISIBLE);
                musicNameText.setText("");
                musicInfoContainer.setVisibility(View.INVISIBLE);
                confirmText.setAlpha(1f);
                leftBtn.setAlpha(1f);
                snippetSeekBarContainer.removeSnippet(snippetPosition);
                addMusicBtn.setClickable(true);
                mVideoEditPlayer.pause();
                showSavingAnim();
                break;

            case R.id.add_music_preview_btn:
                // Preview gets the player's current edit, including unsaved music changes.
                VideoEditPreviewActivity.setPendingEditInfo(mVideoEditPlayer.getPlayerInfo());
                VideoEditPreviewActivity.start(this,
                        videoPath, true, 4, -1, true);
                break;

            case R.id.add_music_btn:
                // Uses the same 1000 ms rule as editing, so a new track always gets at least a
                // second of video.
                if (musicDuration - mVideoEditPlayer.getShowProgress() < 1000) {
                    ToastUtils.showToast(R.string.at_least_one_second_of_video);
                } else {
                    Intent intent = new Intent(this, MusicListActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_SELECT_MUSIC);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on the picker's OK result.
        if (requestCode == REQUEST_CODE_SELECT_MUSIC && resultCode == RESULT_OK) {
            MusicBean musicBean = (MusicBean) data.getSerializableExtra("KEY_SELECT_ITEM_INFO");
            musicLength = TimeUtils.getMediaDuration(musicBean.getPath());
            // Zero length means the file could not be read; nothing else changes.
            if (musicLength == 0) {
                ToastUtils.showToast(AppContext.getAppContext().getString(R.string.fail_edit_music));
            } else {
                musicNameText.setText(musicBean.getName());
                musicNameText.setVisibility(View.VISIBLE);
                musicInfoContainer.setVisibility(View.VISIBLE);
                confirmText.setAlpha(0.5f);
                leftBtn.setAlpha(0.5f);
                addMusicBtn.setClickable(false);
                if (musicTrackList == null) {
                    musicTrackList = new VideoEditPlayerInfo.MusicInfo();
                    musicTrackList.items = new ArrayList<VideoEditPlayerInfo.MusicItem>();
                }
                // Clears the list so that only one track is ever kept.
                musicTrackList.items.clear();
                selectedTrack = new VideoEditPlayerInfo.MusicItem();
                selectedTrack.musicPath = musicBean.getPath();
                selectedTrack.musicName = musicBean.getName();
                selectedTrack.volumeFactor = 0.5f;
                selectedTrack.musicVolume=0.5f;
                // The new track loops from the current progress to the video end at half volume.
                // Example: progress 8000 in a 45000 ms video gives snippet 8000..45000.
                selectedTrack.positionLeft = currentProgress;
                selectedTrack.positionRight = videoDuration;
                selectedTrack.musicEndTime = musicLength;
                selectedTrack.looper = true;
                musicTrackList.items.add(selectedTrack);
                mVideoEditPlayer.getDuration();
                snippetPosition = snippetSeekBarContainer.addSnippet(currentProgress, videoDuration);
                // Opens the edit dialog right away for the new track.
                showSaveFailure();
            }
        }
    }

    /**
     * Pauses and opens BgmEditDialog on the selected track, and does nothing without one. On
     * dismiss, the snippet is rebuilt first, because that step rewrites positionRight, which the
     * save-state check then compares.
     */
    private void showSaveFailure() {
        if (selectedTrack != null) {
            mVideoEditPlayer.pause();
            BgmEditDialog editDialog = new BgmEditDialog(this, selectedTrack, musicLength, videoPath, hasAudioTrack);
            editDialog.show();
            VdsAgent.showDialog((Dialog) editDialog);
            editDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    hideSavingAnim();
                    showSavingAnim();
                }
            });
        }
    }

    /**
     * Passes the list to the player, then sets save from the held edit's first item. Save is off
     * when neither side has music, on when only one side has music, and on when both have music
     * but any field differs.
     */
    private void showSavingAnim() {
        if (musicTrackList != null) {
            mVideoEditPlayer.setMusicInfo(musicTrackList);
        }
        VideoEditPlayerInfo savedInfo = EditInfoHolder.getEditInfo();
        VideoEditPlayerInfo.MusicInfo savedMusicInfo = savedInfo != null ? savedInfo.musicInfo : null;
        VideoEditPlayerInfo.MusicItem savedMusic = savedMusicInfo != null && savedMusicInfo.items != null && savedMusicInfo.items.size() > 0
                ? savedMusicInfo.items.get(0) : null;
        if (savedMusic == null && selectedTrack == null) {
            setSaveEnabled(false);
        } else if (savedMusic != null && selectedTrack == null) {
            setSaveEnabled(true);
        } else if (savedMusic == null && selectedTrack != null) {
            setSaveEnabled(true);
        } else if (savedMusic != null && selectedTrack != null) {
            // Floats are compared exactly, so any volume change counts as a difference.
            if (!TextUtils.equals(selectedTrack.musicName, savedMusic.musicName)
                    || !TextUtils.equals(selectedTrack.musicPath, savedMusic.musicPath)
                    || selectedTrack.volumeFactor != savedMusic.volumeFactor
                    || selectedTrack.musicVolume != savedMusic.musicVolume
                    || selectedTrack.musicEndTime != savedMusic.musicEndTime
                    || selectedTrack.musicStartTime != savedMusic.musicStartTime
                    || selectedTrack.positionLeft != savedMusic.positionLeft
                    || selectedTrack.positionRight != savedMusic.positionRight
                    || selectedTrack.looper != savedMusic.looper) {
                setSaveEnabled(true);
            } else {
                setSaveEnabled(false);
            }
        }
    }

    /**
     * Must only run with a selected track, since it reads selectedTrack without a null check. A
     * looping track covers from the track's left bound to the video end. Otherwise it covers the
     * clip length, capped at the video end. For example, left bound 5000 with music 3000..13000
     * ends at 15000, or at 12000 if the video is 12000 long. The new end is stored in the track.
     */
    private void hideSavingAnim() {
        // Removes the old snippet first; the new handle from addSnippet replaces snippetPosition.
        snippetSeekBarContainer.removeSnippet(snippetPosition);

        if (selectedTrack.looper) {
            snippetPosition = snippetSeekBarContainer.addSnippet(selectedTrack.positionLeft, videoDuration);
            selectedTrack.positionRight = videoDuration;
        } else {
            long endPos = selectedTrack.positionLeft + (selectedTrack.musicEndTime - selectedTrack.musicStartTime);
            if (endPos > videoDuration) {
                endPos = videoDuration;
            }
            snippetPosition = snippetSeekBarContainer.addSnippet(selectedTrack.positionLeft, endPos);
            // Keeps the stored right bound in step with the snippet just added.
            selectedTrack.positionRight = (int) endPos;
        }
    }

    /**
     * Scans the video's tracks for the first audio/ MIME type. hasAudioTrack becomes true only if
     * one is found, and an IOException leaves it false.
     */
    private void detectAudioTrack() {
        MediaExtractor extractor = new MediaExtractor();
        MediaFormat audioFmt = null;
        try {
            extractor.setDataSource(videoPath);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime.startsWith("audio/")) {
                    extractor.selectTrack(i);
                    audioFmt = format;
                    break;
                }
            }
            extractor.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (audioFmt != null) {
            hasAudioTrack = true;
        }
    }

    /**
     * Clears the shared edit only when this screen did the saving; otherwise the caller still
     * needs it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (needSaveHere) {
            EditInfoHolder.clearEditInfo();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports on every resume, not only on first display.
        StatisticsReporter.reportVideoEdit("screenrecorder", "screenrecorder", "video_edit_1031");
    }

    /**
     * Another event that runs the same save, on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void saveAddBGMusic(EmptyMusicHolder holder) {
        onSaveClicked();
    }
}
