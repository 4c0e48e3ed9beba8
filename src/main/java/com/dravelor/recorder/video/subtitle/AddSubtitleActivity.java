/*
 * Lets the user place timed text captions on the video being edited and keeps three views in step:
 * a snippet bar showing caption spans, the player's sticker layer, and a text editor. onCreate
 * works out the length of the edited timeline from the shared edit info. It then wires the
 * listeners so that moving the bar's center seeks the player, and selecting or deleting a sticker
 * selects or removes the matching snippet. Each caption's getDuration() value is the key passed to
 * both the bar and the player. Saving copies the player's caption container into the shared edit
 * info and posts an event, but only when the VIP check passes; otherwise it may show a promo
 * instead.
 */
package com.dravelor.recorder.video.subtitle;

import android.app.Activity;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dravelor.recorder.R;
import com.dravelor.recorder.app.AppContext;
import com.dravelor.recorder.bean.RateNewStrategyBean;
import com.dravelor.recorder.utils.DensityUtil;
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
import com.dravelor.recorder.utils.KeyboardWatcher;
import com.dravelor.recorder.utils.RateManager;
import com.dravelor.recorder.utils.TimeUtils;
import com.dravelor.recorder.utils.ToastUtils;
import com.dravelor.recorder.utils.TypefaceHelper;
import com.dravelor.recorder.video.MusicSnippetController;
import com.dravelor.recorder.video.VideoEditPreviewActivity;
import com.dravelor.recorder.video.VideoEditWithPlayerActivity;
import com.dravelor.recorder.video.container.ContainerView;
import com.dravelor.recorder.video.container.module.Sticker;
import com.dravelor.recorder.video.container.module.TimedTextSticker;
import com.dravelor.recorder.widget.SnippetSeekBar;
import com.dravelor.recorder.widget.SnippetSeekBarContainer;

import java.util.Formatter;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 添加字幕界面
 */
public class AddSubtitleActivity extends VideoEditWithPlayerActivity implements
        View.OnClickListener,KeyboardWatcher.KeyboardListener{
    /**
     * Longest span a new caption gets, in ms; onClick ends it at min(videoDuration,
     * currentPosition + 5000).
     */
    private static final int MAX_TEXT_DURATION = 5 * 1000; // 5s
    /**
     * Least amount of video, in ms, that must remain after the current position before a caption
     * can be added.
     */
    private static final int MIN_TEXT_DURATION = 1 * 1000; // 1s

    private SnippetSeekBarContainer snippetBar;
    private TextView progressLabel, leftTimeLabel, rightTimeLabel;
    private TextEditView textEditView;

    private MusicSnippetController snippetController;
    /**
     * Playhead in ms on the edited timeline; both the snippet bar center listener and the player
     * seek bar write it.
     */
    private long currentPosition;
    /**
     * Length in ms of the edited timeline, which can be shorter than the source file; set once in
     * onCreate.
     */
    private long videoDuration;
    /**
     * Buffer that timeFormatter writes into; formatTime clears it before each use, because
     * Formatter appends.
     */
    private StringBuilder timeBuilder;
    private Formatter timeFormatter;


    /**
     * Passes the path under the "extra_video_path" key.
     */
    public static void launch(Activity context, String videoPath){
        Intent intent = new Intent(context, AddSubtitleActivity.class);
        intent.putExtra("extra_video_path", videoPath);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before the view lookups below, which expect the subtitle tool views to be
        // present.
        setToolLayout(R.layout.layout_video_edit_add_subtitle);
        // Registers for keyboard callbacks, which resize the text editor and confirm the edit when
        // the keyboard hides.
        KeyboardWatcher.attach(this,this);

        currentPosition = 0;
        timeBuilder = new StringBuilder();
        timeFormatter = new Formatter(timeBuilder, Locale.getDefault());

        snippetBar = (SnippetSeekBarContainer) findViewById(R.id.snippet_bar_container);
        progressLabel = (TextView) findViewById(R.id.tv_subtitle_progress);
        leftTimeLabel = (TextView) findViewById(R.id.tv_subtitle_left);
        rightTimeLabel = (TextView) findViewById(R.id.tv_subtitle_right);
        findViewById(R.id.btn_subtitle_add).setOnClickListener(this);
        findViewById(R.id.btn_subtitle_preview).setOnClickListener(this);

        TypefaceHelper.applyDefault(progressLabel, leftTimeLabel, rightTimeLabel,
                (TextView) findViewById(R.id.tv_subtitle_add),
                (TextView)findViewById(R.id.tv_subtitle_preview));

        VideoEditPlayerInfo info = EditInfoHolder.getEditInfo();
        // Because && binds tighter than ||, this means info is null or neither cut is set, so the
        // full media length is used. If both cuts are set, the trim branch below wins. One of the
        // three branches always matches, so snippetController is always assigned.
        if (info == null || info.trimInfo == null && info.removeMidInfo == null) {
            videoDuration = TimeUtils.getMediaDuration(videoPath);
            snippetController = new MusicSnippetController(snippetBar, videoPath, videoDuration, 0);
        } else if (info != null && info.trimInfo != null) {
            // For example, trim 2000..12000 gives a 10000 ms timeline with the bar offset by 2000.
            videoDuration = info.trimInfo.endTime - info.trimInfo.startTime;
            snippetController = new MusicSnippetController(snippetBar,
                    videoPath, videoDuration, info.trimInfo.startTime);
        } else if (info != null && info.removeMidInfo != null) {
            // For example, a 60000 ms file with 10000..25000 removed gives 60000 - 25000 + 10000 =
            // 45000 ms.
            videoDuration = TimeUtils.getMediaDuration(videoPath) - info.removeMidInfo.end
                    + info.removeMidInfo.start;
            snippetController = new MusicSnippetController(snippetBar,
                    videoPath, videoDuration, info.removeMidInfo.start, info.removeMidInfo.end);
        }
        // Moving the bar's center updates the position, its label and the player together; the
        // player takes an int position.
        snippetBar.setCenterValueChangeListener(new SnippetSeekBar.CenterValueListener() {
            @Override
            public void onCenterValueChanged(long centerValue) {
                currentPosition = centerValue;
                progressLabel.setText(formatTime(centerValue));
                mVideoEditPlayer.seekTo( (int)centerValue);
            }
        });

        snippetBar.setCenterSnippetListener(new SnippetSeekBar.CenterSnippetListener() {
                @Override
                public void onSnippetSelected(SnippetSeekBar.Snippet snippet) {
                    // The snippet id is used to pick out the player subtitle to select.
                    mVideoEditPlayer.selectSubtitle(snippet.id);
                }

                @Override
                public void onSnippetDeselected(SnippetSeekBar.Snippet snippet) {

                }
            });

        snippetBar.setSlideListener(new SnippetSeekBar.SlideListener() {
            @Override
            public void onDragStart(int direction) {
                // Direction 1 shows the left time label and direction 2 the right one; other
                // values change nothing.
                if (direction == 1)
                    leftTimeLabel.setVisibility(View.VISIBLE);
                else if (direction == 2)
                    rightTimeLabel.setVisibility(View.VISIBLE);
            }

            @Override
            public void onValueChanged(int direction, long value) {
                if (direction == 1)
                    leftTimeLabel.setText(formatTime(value));
                else if (direction == 2)
                    rightTimeLabel.setText(formatTime(value));
            }

            @Override
            public void onDragEnd(int direction) {
                // Both labels are hidden and reset to "00:00.0" so the next drag starts clean.
                leftTimeLabel.setVisibility(View.GONE);
                rightTimeLabel.setVisibility(View.GONE);
                leftTimeLabel.setText(formatTime(0));
                rightTimeLabel.setText(formatTime(0));

                // After a handle drag, the caption under the bar's center is selected in the
                // player again.
                mVideoEditPlayer.selectSubtitle(snippetBar.getSnippetAtCenter());
            }
        });

        mVideoEditPlayer.setSubtitleViewListener(new ContainerView.ContainerListener() {
            @Override
            public void onStickerClicked(Sticker sticker, boolean openEditor) {
                // A click with openEditor pauses playback and opens the editor; a plain click only
                // moves the bar's selection to that caption.
                if (sticker != null && sticker instanceof TimedTextSticker) {
                    if (openEditor) {
                        mVideoEditPlayer.pausePlayback();
                        showTextEditor((TimedTextSticker) sticker);
                    } else {
                        snippetBar.setSelSnippet(((TimedTextSticker) sticker).getDuration());
                    }
                }
            }

            @Override
            public void onStickerDeleted(int pos, Sticker sticker) {
                if (sticker instanceof TimedTextSticker) {
                    // A deleted sticker is removed from the player and the bar, and save stays
                    // enabled only while some snippet remains.
                    mVideoEditPlayer.removeSubtitle(((TimedTextSticker) sticker).getDuration());
                    snippetBar.removeSnippet(((TimedTextSticker) sticker).getDuration());
                    setSaveEnabled(snippetBar.hasSnippets());
                }
            }

            @Override
            public void onContainerClicked() {

            }

            @Override
            public void onStickerSelected(Sticker sticker) {
                if (sticker != null && sticker instanceof TimedTextSticker) {
                    snippetBar.setSelSnippet(((TimedTextSticker) sticker).getDuration());
                }
            }

            @Override
            public void onTouchStart() {

            }

            @Override
            public void onTouchEnd() {

            }

            @Override
            public void onStickerMoved(Sticker sticker) {

            }

            @Override
            public void onStickerScaled(Sticker sticker) {

            }

            @Override
            public void onStickerEditClicked(Sticker sticker) {
                if (sticker != null && sticker instanceof TimedTextSticker) {
                    mVideoEditPlayer.pausePlayback();
                    showTextEditor((TimedTextSticker) sticker);
                }
            }
        });

        // After 300 ms the subtitles become editable, and captions already stored in the shared
        // edit info are rebuilt as bar snippets.
        runDelayed(new Runnable() {
            @Override
            public void run() {
                mVideoEditPlayer.setSubtitleEditable(true);
                VideoEditPlayerInfo copyInfo = EditInfoHolder.copyEditInfo();
                // copyEditInfo() is used without a null check; only the container and its module
                // list are checked.
                if (copyInfo.containerInfo != null
                        && copyInfo.containerInfo.modules != null
                        && !copyInfo.containerInfo.modules.isEmpty()) {
                    // Existing captions mean there is something to save, so save is enabled before
                    // the snippets are added.
                    setSaveEnabled(true);
                    for (TimedTextSticker textSticker : copyInfo.containerInfo.modules) {
                        snippetBar.addSnippet(
                                textSticker.getDuration(),
                                textSticker.getStartTime(),
                                textSticker.getEndTime());
                    }
                }
            }
        }, 300);
    }

    /**
     * The default edit info carries only the valid trim and removed-middle cuts plus any rotation
     * and music from the shared info; the caption container is not copied here.
     */
    @Override
    protected VideoEditPlayerInfo createDefaultEditInfo() {
        VideoEditPlayerInfo info = new VideoEditPlayerInfo();
        VideoEditPlayerInfo copyInfo = EditInfoHolder.copyEditInfo();
        if (copyInfo.trimInfo != null && copyInfo.trimInfo.isValid()) {
            info.trimInfo = copyInfo.trimInfo;
        }
        if (copyInfo.removeMidInfo != null && copyInfo.removeMidInfo.isValid()) {
            info.removeMidInfo = copyInfo.removeMidInfo;
        }
        if (copyInfo.rotationInfo != null) {
            info.rotationInfo = copyInfo.rotationInfo;
        }
        if (copyInfo.musicInfo != null) {
            info.musicInfo = copyInfo.musicInfo;
        }
        return info;
    }

    @Override
    protected void onSeekProgress(SeekBar seekBar, int progress) {
        // Mirrors the player seek bar into the position, label and bar center; the null checks
        // cover calls that come before onCreate has assigned the views.
        currentPosition = progress;
        if (progressLabel != null)
            progressLabel.setText(formatTime(progress));
        if(snippetBar != null)
            snippetBar.setCenterValue(progress);
    }

    @Override
    protected int getTitleRes() {
        return  R.string.video_edit_tool_add_subtitle;
    }




    /**
     * Priority 1 lets this handler see the event before lower-priority subscribers. Cancelling
     * delivery keeps it from reaching them, and EventBus allows cancelling only in POSTING mode.
     */
    @Subscribe(priority = 1, threadMode = ThreadMode.POSTING)
    public void onPreviewSaveEvent(PreviewSaveEvent event){
        org.greenrobot.eventbus.EventBus.getDefault().cancelEventDelivery(event);
        onSaveClicked();
    }

    @Override
    protected void onSaveClicked() {
        // Only VIP access saves. Without it, the method may show a promo and return.
        if (VipChecker.hasVipAccess()) {
            AppSettings.setUseFunction(true);
            // did subtitle changed
            VideoEditPlayerInfo.ContainerInfo info = mVideoEditPlayer.getPlayerInfo().containerInfo;
            // A null container skips storing and reporting, but the activity still finishes.
            if (info != null) {
                VideoEditPlayerInfo copyInfo = EditInfoHolder.copyEditInfo();
                if (copyInfo.containerInfo == null) {
                    copyInfo.containerInfo = new VideoEditPlayerInfo.ContainerInfo();
                }
                // The player's caption container is copied into a fresh copy of the shared edit
                // info, which then replaces the stored one before EditDoneEvent2 is posted.
                copyInfo.containerInfo.copyFrom(info);
                EditInfoHolder.setEditInfo(copyInfo);
                org.greenrobot.eventbus.EventBus.getDefault().post(EditDoneEvent2.create());
                for (TimedTextSticker textSticker : info.modules) {
                    // Each caption is counted by its length: [0, 5000) ms, exactly 5000, or (5000,
                    // 10000]. Negative lengths and lengths over 10000 are not reported.
                    long duration = textSticker.getEndTime() - textSticker.getStartTime();
                    if (duration >= 0 && duration < 5000) {
                        StatisticsReporter.reportVideoEditEvent("104", "text_save_0_5");
                    } else if (duration == 5000) {
                        StatisticsReporter.reportVideoEditEvent("104", "text_save_5");
                    } else if (duration > 5000 && duration <= 10000) {
                        StatisticsReporter.reportVideoEditEvent("104", "text_save_5_10");
                    }
                }
                StatisticsReporter.reportVideoEdit("screenrecorder","screenrecorder","video_edit_1042");
            }
            // This runs after a VIP save whether or not a container existed.
            AppSettings.setKeyFlag(false);
            finish();
        }else {
            StatisticsReporter.reportVideoEdit("pay","subscribenew",SubscribeTracker.getChannel() +"_"+ EventNames.getEventName(115)+"_click");

            RateNewStrategyBean.RateNewStrategyBeanConfig strategy = RateManager.getRateStrategy();
            // With no rate strategy the method returns early, which also skips the click report at
            // the end.
            if(strategy ==null)return;
            // Rate type 1 shows promo 115, and on first use also records the use; on later uses it
            // shows the alternate promo. Any other type shows promo 107. Once a promo is shown the
            // method returns.
            if(strategy.getRateType() == 1) {
                if (!AppSettings.isUseFunction()){
                    if (SubscribeNavigator.showPendingPromo(AddSubtitleActivity.this, 115)) {
                        AppSettings.setUseFunction(true);
                        return;
                    }
                }else {
                    if (SubscribeNavigator.showPendingPromoAlt(AddSubtitleActivity.this, 115)) {
                        return;
                    }
                }
            }else {
                if (SubscribeNavigator.showPendingPromo(AddSubtitleActivity.this, 107)) {
                    AppSettings.setUseFunction(true);
                    return;
                }
            }
        }

        // Reached after a VIP save, and also when no promo was shown.
        StatisticsReporter.reportGrowing("editsaveclick",
                new String[]{"entrance", "edit"});
    }

    @Override
    protected boolean isAdEnabled() {
        // Ads follow the base class flag needSaveHere.
        return needSaveHere;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // Forwards the click to the analytics agent before handling it.
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.btn_subtitle_add:
                // min duration is 1s
                if (videoDuration - currentPosition < MIN_TEXT_DURATION) {
                    ToastUtils.showToast(R.string.at_least_one_second_of_video);
                    return;
                }

                mVideoEditPlayer.pause();
                long end = Math.min(videoDuration, currentPosition + MAX_TEXT_DURATION);
                // The value returned by addSnippet is handed to the new sticker along with its
                // start and end.
                long selectEnd = snippetBar.addSnippet(currentPosition, end);

                // The new sticker has empty text; if the editor closes with the text still empty,
                // onEditClosing removes it and its snippet.
                showTextEditor(new TimedTextSticker("", new RectF(),
                        0, -1, currentPosition, end, selectEnd,
                        null, "", 0, null));
                break;
            case R.id.btn_subtitle_preview:
                VideoEditPreviewActivity.setPendingEditInfo(mVideoEditPlayer.getPlayerInfo());
                VideoEditPreviewActivity.start(this, videoPath, true, 5, -1, true);
                break;
        }
    }

    private void showTextEditor(TimedTextSticker item) {
        // The editor is inflated from its ViewStub on first use only, so the listener and
        // initViews run once; later calls just bind the new item.
        if (textEditView == null) {
            ViewStub stub = (ViewStub) findViewById(R.id.viewstub_add_text_layout);
            textEditView = (TextEditView) stub.inflate();
            textEditView.setTextViewListener(new TextEditView.TextEditListener() {
                @Override
                public void onEditOpened() {

                }

                @Override
                public void onEditClosing(TimedTextSticker item) {
                    if (item != null) {
                        // Non-empty text updates the player's subtitle. Empty text drops the
                        // caption from the player and the bar, keyed by getDuration().
                        if (!TextUtils.isEmpty(item.getText())) {
                            mVideoEditPlayer.updateSubtitle(item);
                        } else {
                            mVideoEditPlayer.removeSubtitle(item.getDuration());
                            snippetBar.removeSnippet(item.getDuration());
                        }
                        // Save is enabled again from whether any snippet remains after the edit.
                        setSaveEnabled(snippetBar.hasSnippets());
                    }
                }

                @Override
                public void onEditClosed() {

                }
            });
            textEditView.initViews();
        }
        textEditView.bindTextItem(item);
    }

    public String formatTime(long progressMs) {
        // Only tenths of a second are shown. For example, 3725450 ms gives hours 1, minutes 62 %
        // 60 = 2, seconds 5 and tenths 4, which formats as "1:02:05.4". 65300 ms formats as
        // "01:05.3".
        long millis = progressMs % 1000 / 100;
        long seconds = progressMs / 1000;
        long minutes = seconds / 60 % 60;
        long hours = seconds / 3600;
        seconds %= 60;
        // Cleared because timeFormatter appends to timeBuilder; without this, earlier results
        // would pile up.
        timeBuilder.setLength(0);
        return hours > 0 ?
                timeFormatter.format("%d:%02d:%02d.%1d",
                        hours, minutes, seconds, millis).toString()
                : timeFormatter.format("%02d:%02d.%1d",
                minutes, seconds, millis).toString();
    }

    @Override
    public void onKeyboardShown(int height) {
        if (textEditView != null) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The editor is sized to the screen height minus the keyboard height, keeping it above
            // the keyboard.
            layoutParams.height = DensityUtil.getScreenHeight() - height;
            textEditView.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onKeyboardHidden(int height) {
        // Hiding the keyboard while the editor is visible commits the edit.
        if (textEditView != null && textEditView.getVisibility() == View.VISIBLE) {
            textEditView.confirmEdit();
        }
    }

    @Override
    protected void exitEditor() {
        super.exitEditor();
        // Reports the back action after the base class exits the editor.
        StatisticsReporter.reportVideoEditEvent("104", "text_back");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports a view event on every resume, not only the first.
        StatisticsReporter.reportVideoEdit("screenrecorder","screenrecorder","video_edit_1041");
    }

    /**
     * A SubtitleSaveEvent runs the same save path on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void  saveAddSubtitle(SubtitleSaveEvent event){
        onSaveClicked();
    }
}
