/*
 * Provides the shared base for video editor screens: it opens the video path from the launching
 * intent, shows it in a player sized to fit between the title bar and the bottom tool area, and
 * hosts each subclass's tool panel. Subclasses supply the title, the save action and whether ads
 * apply, and call saveVideo to export. Saving reads the edit state held by EditInfoHolder and may
 * first run a VideoProcessor pass (trim, middle removal, rotation, crop or canvas) into a temp
 * file. A background task then adds music, renders overlays, muxes for speed or copies,
 * media-scans the result and opens the success screen. The static sSaving flag marks a save in
 * progress across these steps and their callbacks.
 */
package com.dravelor.recorder.video;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.jaeger.library.StatusBarUtil;
import com.ox.component.utils.thread.ThreadPool;
import com.ox.gpuimage.GPUImageFilterGroup;
import com.ox.gpuimage.GPUImageOESFilter;
import com.ox.gpuimage.util.LocationUtil;
import com.dravelor.recorder.R;
import com.dravelor.recorder.XActivity;
import com.dravelor.recorder.interstitial.FullScreenAdHelper;
import com.dravelor.recorder.app.AppContext;
import com.dravelor.recorder.utils.DensityUtil;
import com.dravelor.recorder.utils.FileUtils;
import com.dravelor.recorder.editstate.EditInfoHolder;
import com.dravelor.recorder.editstate.EditorSettings;
import com.dravelor.recorder.editstate.VideoEditPlayerInfo;
import com.dravelor.recorder.encode.AvMuxerTool;
import com.dravelor.recorder.encode.VideoComposer;
import com.dravelor.recorder.encode.VideoProcessor;
import com.dravelor.recorder.frequency.FrequencyManager;
import com.dravelor.recorder.prefs.AppSettings;
import com.dravelor.recorder.record.RecordPaths;
import com.dravelor.recorder.statistics.StatisticsReporter;
import com.dravelor.recorder.vip.SubscribeNavigator;
import com.dravelor.recorder.tracker.DelayedAction;
import com.dravelor.recorder.ui.main.ToolFragment;
import com.dravelor.recorder.ui.main.VideoFolderLoader;
import com.dravelor.recorder.utils.AsyncTask;
import com.dravelor.recorder.utils.MediaScanner;
import com.dravelor.recorder.utils.ScreenUtil;
import com.dravelor.recorder.utils.ToastUtils;
import com.dravelor.recorder.utils.TypefaceHelper;
import com.dravelor.recorder.video.container.BitmapProviderFilter;
import com.dravelor.recorder.video.container.ContainerView;
import com.dravelor.recorder.video.crop.CropView;
import com.dravelor.recorder.video.music.AudioTrimmer;
import com.dravelor.recorder.video.player.RecorderVideoPlayer;
import com.dravelor.recorder.video.player.VideoEditPlayer;
import com.dravelor.recorder.utils.RateManager;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static com.dravelor.recorder.logging.GatedLogger.error;

/**
 * Subclasses must implement getTitleRes, onSaveClicked and isAdEnabled: onCreate calls
 * isAdEnabled, setupTitleBar calls getTitleRes, and both save buttons call onSaveClicked.
 */
public abstract class VideoEditWithPlayerActivity extends XActivity {

    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.iv_back)
    ImageView mIvBack;
    @BindView(R.id.tv_title)
    TextView mTvTitle;
    @BindView(R.id.title_bar)
    FrameLayout mTitleBar;
    /**
     * Stays INVISIBLE from load until its onReady callback; protected so subclasses can drive
     * playback and tool overlays through it.
     */
    @BindView(R.id.edit_video_player)
    protected VideoEditPlayer mVideoEditPlayer;
    @BindView(R.id.edit_video_loading)
    FrameLayout mEditVideoLoading;
    @BindView(R.id.root)
    FrameLayout mRootView;
    @BindView(R.id.edit_video_tools_panel)
    FrameLayout mEditVideoToolsPanel;

    /**
     * Overlay that shows save progress and offers a cancel button; saveVideo wires its cancel
     * listener again on each call.
     */
    @BindView(R.id.save_anim_view)
    protected VideoEditSavingView mSavingAnimView;

    /**
     * When true, goToSuccess waits 500 ms and first offers the subscription screen before
     * launching the success screen; when false it launches at once.
     */
    protected boolean shouldOpenSuccess = false;

    /** Set by editors that must not start playing on their own; no screen plays on its own today. */
    protected boolean autoPlay = true;

    /** Set by editors that leave without the exit prompt; the prompt follows saveEnabled. */
    protected boolean showExitDialog = true;
    /**
     * Built on first use by showExitDialog and reused afterwards; dismissed and dropped in
     * onDestroy.
     */
    private AlertDialog exitDialog;

    /**
     * Static, so it is shared by every instance of every subclass. It is set true when saveVideo
     * starts and cleared by cancel, by failure or by goToSuccess. VideoProcessor callbacks read it
     * to tell whether the save was abandoned in the meantime.
     */
    public static boolean sSaving = false;
    /**
     * Last root height seen by the layout listener; it starts at 0, so the first layout with a
     * real height always resizes the player.
     */
    private int lastHeight;

    /**
     * Snapshot of the player state taken in onPause; getEditInfoOrDefault prefers it over
     * EditInfoHolder.
     */
    protected VideoEditPlayerInfo editInfo;

    /**
     * Either the icon or the text save view, chosen by setupTitleBar from isIconSave. It is null
     * until then, so setButtonsVisible and updateSaveButton must not run before setupTitleBar.
     */
    protected View saveButton;
    /**
     * Stands for unsaved edits: back and the back icon show the exit prompt when true and leave
     * directly when false. Only updateSaveButton shows it on the button.
     */
    protected boolean saveEnabled;
    protected boolean needSaveHere;

    protected String videoPath;
    protected Intent intent;
    /**
     * Background half of a save; the cancel button, onDestroy and the VideoProcessor callback
     * check or cancel it.
     */
    private AsyncTask<String, Object, Boolean> saveTask;

    /**
     * Non-null only when isAdEnabled and the in-app ad frequency check both passed in onCreate.
     */
    private FullScreenAdHelper adManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // readIntent must run first because it fills videoPath, which the empty check below
        // depends on; subclasses may override it to read more extras.
        readIntent();
        if (TextUtils.isEmpty(videoPath)) {
            Toast toast = Toast.makeText(this, R.string.failed_to_edit_video, Toast.LENGTH_SHORT);
            toast.show();
            VdsAgent.showToast(toast);
            finish();
            failed = true;
            return;
        }

        // The retriever only tests that the path opens as media: any exception from setDataSource
        // rejects the video before the layout is inflated, and failed records the early exit.
        final MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
        try {
            metadataRetriever.setDataSource(videoPath);
        } catch (Exception e) {
            Toast toast = Toast.makeText(this, R.string.failed_to_edit_video, Toast.LENGTH_SHORT);
            toast.show();
            VdsAgent.showToast(toast);
            finish();
            failed = true;
            return;
        }

        // Binding must follow setContentView, and every bound field is null before this point,
        // which is why the early returns above touch no view.
        setContentView(R.layout.video_edit_with_player_activity);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);

        // Without a navigation bar the player height is set once: screen height minus the status
        // bar, title bar and bottom panel heights. For example, a 1920 px screen with a 60 px
        // status bar, a 150 px title bar and a 400 px bottom panel gives a 1310 px player.
        if (!ScreenUtil.hasNavigationBar(AppContext.getAppContext())) {
            mVideoEditPlayer.getLayoutParams().height = DensityUtil.getScreenHeight() - DensityUtil.getStatusBarHeight() - getResources().getDimensionPixelOffset(R.dimen.main_tool_bar_height) - getResources().getDimensionPixelOffset(R.dimen.video_edit_bottom_height);
        } else {
            // With a navigation bar the usable height can change, so the same subtraction is
            // applied to the root view's height on each layout change.
            mRootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    int currentHeight = bottom - top;
                    // Only a changed height calls setLayoutParams; that call requests another
                    // layout itself, so applying it on every callback would keep relayouting.
                    if (lastHeight != currentHeight) {
                        lastHeight = currentHeight;
                        ViewGroup.LayoutParams layoutParams = mVideoEditPlayer.getLayoutParams();
                        layoutParams.height = lastHeight - DensityUtil.getStatusBarHeight() - getResources().getDimensionPixelOffset(R.dimen.main_tool_bar_height) - getResources().getDimensionPixelOffset(R.dimen.video_edit_bottom_height);
                        mVideoEditPlayer.setLayoutParams(layoutParams);
                    }
                }
            });
        }

        setupTitleBar();
        // Editing starts with saving disabled, so back leaves without the prompt until a subclass
        // enables saving.
        setSaveEnabled(false);
        EditorSettings.getInstance().configureForActivity(this);

        showLoading();
        mVideoEditPlayer.setVisibility(View.INVISIBLE);
        // Prefers the onPause snapshot, then the shared EditInfoHolder state. When both are null
        // it falls back to createDefaultEditInfo, which subclasses can override.
        VideoEditPlayerInfo playerInfo = getEditInfoOrDefault();
        if (playerInfo == null) {
            playerInfo = createDefaultEditInfo();
        }
        try {
            // A load failure shows the same toast and finishes the activity.
            mVideoEditPlayer.loadVideo(videoPath, playerInfo);
        } catch (Exception e) {
            e.printStackTrace();
            Toast toast = Toast.makeText(this, R.string.failed_to_edit_video, Toast.LENGTH_SHORT);
            toast.show();
            VdsAgent.showToast(toast);
            finish();
            return;
        }

        // Routes player events: seek progress goes to the overridable onSeekProgress, and onReady
        // reveals the player, hides the loading overlay and then calls onVideoReady.
        mVideoEditPlayer.setVideoPlayerCallBack(new RecorderVideoPlayer.VideoPlayerCallback() {
            @Override
            public void onCompletion() {

            }

            @Override
            public void onStartSeek(SeekBar seekBar) {

            }

            @Override
            @Instrumented
            public void onStopSeek(SeekBar seekBar) {
                VdsAgent.onStopTrackingTouch(this, seekBar);
            }

            @Override
            public void onSeekProgress(SeekBar seekBar, int position) {

                VideoEditWithPlayerActivity.this.onSeekProgress(seekBar, position);
            }

            @Override
            public void onReady() {
                mVideoEditPlayer.setVisibility(View.VISIBLE);
                hideLoading();
                onVideoReady();
            }
        });

        // The ad is loaded up front so exitEditor can show it when the user leaves.
        if (isAdEnabled() && FrequencyManager.getInstance().isInappAdEnabled()) {
            adManager = new FullScreenAdHelper("editVideo");
            adManager.load(this);
        }
    }

    /**
     * String resource for the title bar; setupTitleBar reads it once.
     */
    protected abstract int getTitleRes();

    protected void setupTitleBar() {
        StatusBarUtil.setColor(this, Color.parseColor("#ff141416"));
        mTvTitle.setText(getString(getTitleRes()));
        // isIconSave picks which of the two save views in the layout becomes saveButton; only the
        // chosen one is made visible.
        if (isIconSave()) {
            saveButton = findViewById(R.id.iv_save);
            saveButton.setVisibility(View.VISIBLE);
        } else {
            saveButton = findViewById(R.id.tv_save);
            saveButton.setVisibility(View.VISIBLE);
            TypefaceHelper.applyDefault((TextView) saveButton);
        }
        TypefaceHelper.applyDefault(mTvTitle);
    }

    /**
     * Hook run when the player is ready, after the player is visible and the loading overlay is
     * hidden; empty by default.
     */
    protected void onVideoReady() {

    }

    /**
     * saveVideo calls this with false so neither back nor save can be tapped during a save; GONE
     * also frees their space in the title bar.
     */
    protected void setButtonsVisible(boolean visible) {
        if (visible) {
            mIvBack.setVisibility(View.VISIBLE);
            saveButton.setVisibility(View.VISIBLE);
        } else {
            mIvBack.setVisibility(View.GONE);
            saveButton.setVisibility(View.GONE);
        }
    }

    protected boolean isIconSave() {
        return true;
    }

    /**
     * Only records the flag; call updateSaveButton afterwards to restyle the button.
     */
    public void setSaveEnabled(boolean saveEnabled) {
        this.saveEnabled = saveEnabled;
    }

    protected abstract void onSaveClicked();

    /**
     * The disabled state is drawn at 40% opacity and cannot be clicked; saveButton must already be
     * set by setupTitleBar.
     */
    protected void updateSaveButton() {
        if (saveEnabled) {
            saveButton.setAlpha(1.0f);
            saveButton.setEnabled(true);
            saveButton.setClickable(true);
        } else {
            saveButton.setAlpha(0.4f);
            saveButton.setEnabled(false);
            saveButton.setClickable(false);
        }
    }

    protected VideoEditPlayerInfo createDefaultEditInfo() {
        return new VideoEditPlayerInfo();
    }

    protected void onSeekProgress(SeekBar seekBar, int position) {

    }

    /**
     * Reads the source path and the extra_need_to_save_here flag, which defaults to false when the
     * extra is absent.
     */
    protected void readIntent() {
        intent = getIntent();
        videoPath = intent.getStringExtra("extra_video_path");
        needSaveHere = intent.getBooleanExtra("extra_need_to_save_here", false);
    }

    @OnClick({R.id.iv_back, R.id.tv_save, R.id.iv_save})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                onBackAction();
                break;
            case R.id.tv_save:
            case R.id.iv_save:
                // The flag is set before the subclass's save handler runs, whatever that handler
                // then does.
                ToolFragment.reportOnResume = true;
                onSaveClicked();
                break;
        }
    }

    protected abstract boolean isAdEnabled();

    /**
     * Cancel only dismisses the dialog; Exit goes through exitEditor, so the leave-time ad still
     * applies. The back key can cancel the dialog, but a touch outside it cannot.
     */
    private void showExitDialog() {
        if (exitDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(DialogInterface dialog, int which) {
                    VdsAgent.onClick(this, dialog, which);
                    exitDialog.dismiss();
                }
            });
            builder.setPositiveButton(R.string.exit, new DialogInterface.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(DialogInterface dialog, int which) {
                    VdsAgent.onClick(this, dialog, which);
                    exitEditor();
                }
            });
            builder.setTitle(R.string.tip);
            builder.setMessage(R.string.video_exit_dialog_message);
            exitDialog = builder.create();
            exitDialog.setCancelable(true);
            exitDialog.setCanceledOnTouchOutside(false);
            exitDialog.show();
            VdsAgent.showDialog(exitDialog);
            // The buttons are recoloured after show(), once AlertDialog has created them; the
            // reuse branch keeps the colours set the first time.
            exitDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.delete_dialog_text_color));
            exitDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.delete_dialog_text_color));
        } else {
            exitDialog.show();
            VdsAgent.showDialog(exitDialog);
        }
    }

    /**
     * Replaces whatever tool view the panel held with the given view.
     */
    public void setToolContent(View view) {
        mEditVideoToolsPanel.removeAllViews();
        mEditVideoToolsPanel.addView(view);
    }

    /**
     * Inflates the layout straight into the panel and replaces its children; it does nothing when
     * views were never bound.
     */
    public void setToolLayout(int layout) {
        if (mEditVideoToolsPanel != null) {
            mEditVideoToolsPanel.removeAllViews();
            LayoutInflater.from(this).inflate(layout, mEditVideoToolsPanel, true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses playback and keeps the player state in editInfo, which getEditInfoOrDefault then
        // prefers over the shared holder. The null check covers an onCreate that returned before
        // binding.
        if (mVideoEditPlayer != null) {
            mVideoEditPlayer.pauseAndSavePosition();
            editInfo = mVideoEditPlayer.getPlayerInfo();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    protected VideoEditPlayerInfo getEditInfoOrDefault() {
        return editInfo != null ? editInfo : EditInfoHolder.getEditInfo();
    }

    @Override
    protected void onDestroy() {
        // Releases the player, unregisters from EventBus, closes an exit dialog that is still
        // showing, cancels a running save task and releases the ad helper.
        super.onDestroy();
        if (mVideoEditPlayer != null) {
            mVideoEditPlayer.release();
        }
        EventBus.getDefault().unregister(this);
        if (exitDialog != null && exitDialog.isShowing()) {
            exitDialog.dismiss();
            exitDialog = null;
        }
        if (saveTask != null) {
            saveTask.cancel(true);
            saveTask = null;
        }
        if (adManager != null) {
            adManager.release();
        }
    }

    protected void showLoading() {
        if (mEditVideoLoading.getVisibility() != View.VISIBLE) {
            mEditVideoLoading.setVisibility(View.VISIBLE);
        }
    }

    /**
     * May be called from any thread: off the main thread, the visibility check and the hide are
     * posted to the UI thread through ThreadPool, since views may only be changed on the main
     * thread.
     */
    protected void hideLoading() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            ThreadPool.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEditVideoLoading.getVisibility() == View.VISIBLE) {
                        mEditVideoLoading.setVisibility(View.GONE);
                    }
                }
            });
        } else {
            if (mEditVideoLoading.getVisibility() == View.VISIBLE) {
                mEditVideoLoading.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Follows the same rule as onBackPressed: unsaved edits (saveEnabled) prompt first; otherwise
     * the editor leaves directly.
     */
    protected void onBackAction() {
        if (saveEnabled) {
            showExitDialog();
        } else {
            exitEditor();
        }
    }

    protected void exitEditor() {
        // With ads active, finish is wrapped in a main-thread DelayedAction handed to
        // adManager.show, and the ad_show event is reported only when show returns true; otherwise
        // the activity finishes at once.
        if (isAdEnabled() && adManager != null && FrequencyManager.getInstance().isInappAdEnabled()) {
            DelayedAction delayedAction = new DelayedAction(DelayedAction.MODE_MAIN) {
                @Override
                public void run() {
                    finish();
                }
            };
            if (adManager.show(delayedAction)) {
                StatisticsReporter.reportGrowing("ad_show", new String[]{"entrance", "editback"});
            }
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        if (saveEnabled) {
            showExitDialog();
        } else {
            exitEditor();
        }
    }

    protected boolean failed = false;


    /**
     * Runs the whole export and passes target through to the success screen. It changes views
     * directly, so the caller must be on the main thread.
     */
    public void saveVideo(final VideoEditSuccessActivity.BackTarget target) {
        // Cancel clears sSaving before it cancels the task, so VideoProcessor callbacks that
        // arrive later see the save as abandoned and neither run the task nor show a failure.
        mSavingAnimView.setOnCancelClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (saveTask != null) {
                    sSaving = false;
                    setButtonsVisible(true);
                    hideSavingAnim();
                    saveTask.cancel(true);
                }
            }
        });


        // The flag and the saving UI are set first, then the player is paused so playback stops
        // during the export.
        sSaving = true;
        setButtonsVisible(false);
        showSavingAnim();
        mVideoEditPlayer.pauseAndSavePosition();

        // The output name is the current local time in yyyyMMdd_HHmmss form plus _edited.mp4 in
        // the output dir. The trim, music and subtitle files use fixed names in the temp dir, so
        // each save reuses the same paths.
        final SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
        final String outputPath = RecordPaths.getOutputDir() + formatter.format(new Date()) + "_edited.mp4";
        final String trimPath = RecordPaths.getTempDir() + "trim";
        final String musicPath = RecordPaths.getTempDir() + "music";
        final String subtitlePath = RecordPaths.getTempDir() + "subtitle";

        // The shared holder is read here rather than editInfo; without it there is nothing to
        // save, and the save ends as a failure.
        VideoEditPlayerInfo info = EditInfoHolder.getEditInfo();
        if (info == null) {
            sSaving = false;
            showSaveFailure();
            return;
        }

        boolean saveMusic = false;
        boolean saveText = false;
        // Music counts only when at least one item exists, and the task exports only the first
        // item.
        if (info.musicInfo != null && info.musicInfo.items != null && !info.musicInfo.items.isEmpty()) {
            saveMusic = true;
            StatisticsReporter.reportVideoEditEvent("video_edit", "video_edit_save_music");
        }
        if (info.containerInfo != null && info.containerInfo.modules != null && !info.containerInfo.modules.isEmpty()) {
            saveText = true;
            StatisticsReporter.reportVideoEditEvent("video_edit", "video_edit_save_text");
        }

        // At most one processing branch runs, in this order of priority: trim, middle removal,
        // rotation, crop, canvas. type is 1 for trim, 2 for middle removal and 0 otherwise. The
        // rotation passed on includes the source video's own degrees.
        boolean saveProcessing = false;
        int durationMs = mVideoEditPlayer.getDuration();
        long startMs = 0, endMs = 0;
        int type = 0;//裁剪 拼接 旋转
        int rotation = 0;
        if (info.trimInfo != null && info.trimInfo.isValid()) {
            saveProcessing = true;
            startMs = info.trimInfo.startTime;
            endMs = info.trimInfo.endTime;
            type = 1;
            // Trimmed length: start 2000 and end 8000 give 6000 ms.
            durationMs = (int) (endMs - startMs);
            rotation = mVideoEditPlayer.getVideoDegrees();
            if (info.rotationInfo != null) {
                rotation += info.rotationInfo.rotation;
                StatisticsReporter.reportVideoEditEvent("video_edit", "video_edit_save_rotate");
            }
            StatisticsReporter.reportVideoEditEvent("video_edit", "video_edit_save_trim");
        } else if (info.removeMidInfo != null && info.removeMidInfo.isValid()) {
            saveProcessing = true;
            startMs = info.removeMidInfo.start;
            endMs = info.removeMidInfo.end;
            type = 2;
            rotation = mVideoEditPlayer.getVideoDegrees();
            if (info.rotationInfo != null) {
                rotation += info.rotationInfo.rotation;
                StatisticsReporter.reportVideoEditEvent("video_edit", "video_edit_save_rotate");
            }
            // Length left after cutting out the middle: duration 60000, start 10000 and end 20000
            // give 60000 - 20000 + 10000 = 50000 ms.
            durationMs = (int) (mVideoEditPlayer.getDuration() - endMs + startMs);
            StatisticsReporter.reportVideoEditEvent("video_edit", "video_edit_save_remove_mid");
        } else if (info.rotationInfo != null) {
            saveProcessing = true;
            rotation = info.rotationInfo.rotation + mVideoEditPlayer.getVideoDegrees();
            // Rotation, crop and canvas each cover the whole clip, from 0 to the full duration.
            endMs = mVideoEditPlayer.getDuration();
            StatisticsReporter.reportVideoEditEvent("video_edit", "video_edit_save_rotate");
        } else if (info.cropInfo != null) {
            saveProcessing = true;
            rotation = mVideoEditPlayer.getVideoDegrees();
            endMs = mVideoEditPlayer.getDuration();
        } else if (info.canvasInfo != null) {
            saveProcessing = true;
            rotation = mVideoEditPlayer.getVideoDegrees();
            endMs = mVideoEditPlayer.getDuration();
        }

        boolean saveSpeed = false;
        if (info.speedInfo != null) {
            saveSpeed = true;
        }

        // A sum of exactly 360, such as a 270 degree source turned 90 more, is passed on as 0.
        if (rotation == 360) {
            rotation = 0;
        }

        // Final copies so the anonymous callbacks below can use these values.
        final String finalTrimPath = trimPath;
        final long finalStartMs = startMs;
        final long finalEndMs = endMs;
        final int finalRotation = rotation;
        final boolean finProcessing = saveProcessing;
        final int finType = type;
        final boolean finMusic = saveMusic;
        final boolean finText = saveText;
        final boolean finSpeed = saveSpeed;
        final long startTime = System.currentTimeMillis();

        // Estimated time for the progress animation: 30% of the output length for each heavy step,
        // plus 1% for a speed-only mux. For example, a 10000 ms clip with processing and music
        // gives 3000 + 3000 = 6000 ms to reach 100.
        long totalTime = 0;
        if (saveProcessing) {
            totalTime = (long) (totalTime + durationMs * 0.3);
        }
        if (saveMusic) {
            totalTime = (long) (totalTime + durationMs * 0.3);
        }
        if (saveText) {
            totalTime = (long) (totalTime + durationMs * 0.3);
        }
        if (!saveProcessing && saveSpeed) {
            totalTime = (long) (durationMs * 0.01 + totalTime);
        }

        mSavingAnimView.startProgress(100, totalTime);
        // The task is created now but executed later: directly on videoPath, or on the trim path
        // from VideoProcessor's onComplete.
        saveTask = new AsyncTask<String, Object, Boolean>() {
            @Override
            protected void onPreExecute() {

            }

            @Override
            protected Boolean doInBackground(String... params) {
                // Cancellation is checked between steps, and each check ends the task with false.
                if (isCancelled()) {
                    error("save", "saveCanceled");
                    return false;
                }
                // filePath is the input for the next step and moves forward as steps succeed:
                // first the source or the trim output, then the music output.
                String filePath = params[0];
                VideoEditPlayerInfo videoEditPlayerInfo = EditInfoHolder.getEditInfo();

                long trimTime = System.currentTimeMillis();
                error("save", "trimSaved: " + (trimTime - startTime));

                if (isCancelled()) {
                    error("save", "saveCanceled");
                    return false;
                }

                if (videoEditPlayerInfo.speedInfo != null) {
                }

                boolean musicSaved = false;
                boolean textSaved = false;

                // If the export fails, filePath keeps its earlier value and the save goes on
                // without music.
                if (finMusic) {
                    String musicTemp = RecordPaths.getTempDir() + "musicTemp1";
                    String musicTemp2 = RecordPaths.getTempDir() + "musicTemp2";
                    musicSaved = AudioTrimmer.exportClip(videoEditPlayerInfo.musicInfo.items.get(0), filePath, musicTemp, musicTemp2, musicPath, null);
                }

                if (musicSaved) {
                    filePath = musicPath;
                }

                final long musicTime = System.currentTimeMillis();
                error("save", "musicSaved: " + (musicTime - trimTime));

                if (isCancelled()) {
                    error("save", "saveCanceled");
                    return false;
                }

                // The subtitle view is rendered over filePath into subtitlePath. The completion
                // callback, not the code after this call, writes outputPath and opens the success
                // screen.
                if (finText) {
                    final String finFilePath = filePath;
                    textSaved = renderVideo(mVideoEditPlayer.getSubtitleView(), filePath, subtitlePath, new VideoComposer.ProgressListener() {
                        @Override
                        public void onProgress(float progress) {

                        }

                        @Override
                        public void onComplete(File file) {
                            if (!isCancelled()) {
                                // With speed set and no processing pass, the rendered file is
                                // muxed into outputPath over the player's full duration; otherwise
                                // it is copied there as it is.
                                if (!finProcessing && finSpeed) {
                                    long decorationDuration = mVideoEditPlayer.getDuration();
                                    AvMuxerTool tool = new AvMuxerTool(file.getAbsolutePath(), file.getAbsolutePath(), outputPath, -1, 0L, decorationDuration, 0, true, true);
                                    tool.setCallback(new AvMuxerTool.MuxCallback() {
                                        @Override
                                        public void onSuccess() {
                                            // These mux callbacks check saveTask rather than
                                            // isCancelled, so a cancel tapped during the mux
                                            // suppresses both the success and the failure
                                            // handling.
                                            if (saveTask != null && !saveTask.isCancelled()) {
                                                long textSpeedTime = System.currentTimeMillis();
                                                error("save", "textSaved: " + (textSpeedTime - musicTime));
                                                mSavingAnimView.setProgress(100);
                                                MediaScanner.scanFile(AppContext.getAppContext(), new File(outputPath), null, new MediaScanner.ScanCallback() {
                                                    @Override
                                                    public void onScanned(String path, Uri uri, int type) {
                                                        if (!isCancelled()) {
                                                            error("save", "saveCanceled");
                                                            goToSuccess(path, target);
                                                        }
                                                    }
                                                });
                                            } else {
                                                error("save", "saveCanceled");
                                            }
                                        }

                                        @Override
                                        public void onFailure() {
                                            if (saveTask != null && !saveTask.isCancelled()) {
                                                showSaveFailure();
                                            } else {
                                                error("save", "saveCanceled");
                                            }
                                        }
                                    });
                                    tool.start();
                                } else {
                                    try {
                                        FileUtils.copyFile(file.getAbsolutePath(), outputPath, true);
                                        mSavingAnimView.setProgress(100);
                                        MediaScanner.scanFile(AppContext.getAppContext(), new File(outputPath), null, new MediaScanner.ScanCallback() {
                                            @Override
                                            public void onScanned(String path, Uri uri, int type) {
                                                if (!isCancelled()) {
                                                    error("save", "saveCanceled");
                                                    goToSuccess(path, target);
                                                }
                                            }
                                        });
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        showSaveFailure();
                                    }
                                }
                            } else {
                                error("save", "saveCanceled");
                            }
                        }
                    });
                }

                // Speed with no processing pass and no text: filePath is muxed straight into
                // outputPath.
                if (!finProcessing && finSpeed && !finText) {
                    long decorationDuration = mVideoEditPlayer.getDuration();
                    AvMuxerTool tool = new AvMuxerTool(filePath, filePath, outputPath, -1, 0L, decorationDuration, 0, true, true);
                    tool.setCallback(new AvMuxerTool.MuxCallback() {
                        @Override
                        public void onSuccess() {
                            if (saveTask != null && !saveTask.isCancelled()) {
                                try {
                                    mSavingAnimView.setProgress(100);
                                    MediaScanner.scanFile(AppContext.getAppContext(), new File(outputPath), null, new MediaScanner.ScanCallback() {
                                        @Override
                                        public void onScanned(String path, Uri uri, int type) {
                                            if (saveTask != null && !saveTask.isCancelled()) {
                                                error("save", "saveCanceled");
                                                goToSuccess(path, target);
                                            }
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                error("save", "saveCanceled");
                            }
                        }

                        @Override
                        public void onFailure() {
                            if (saveTask != null && !saveTask.isCancelled()) {
                                showSaveFailure();
                            } else {
                                error("save", "saveCanceled");
                            }
                        }
                    });
                    tool.start();
                    // The mux above writes outputPath and opens the success screen itself.
                    return true;
                }

                // Reached when no overlay was rendered, including when none was requested; the
                // current file is then copied to outputPath.
                if (!textSaved) {
                    if (isCancelled()) {
                        error("save", "saveCanceled");
                        return false;
                    }

                    try {
                        // text was requested but nothing was rendered over the source video
                        if (finText && TextUtils.equals(filePath, videoPath)) {
                            showSaveFailure();
                            return false;
                        }

                        // The copy comes first, then full progress, then the scan; only the scan
                        // callback opens the success screen, so the new file is indexed before it
                        // is shown.
                        FileUtils.copyFile(filePath, outputPath, true);
                        mSavingAnimView.setProgress(100);
                        MediaScanner.scanFile(AppContext.getAppContext(), new File(outputPath), null, new MediaScanner.ScanCallback() {
                            @Override
                            public void onScanned(String path, Uri uri, int type) {
                                if (!isCancelled()) {
                                    error("save", "saveCanceled");
                                    goToSuccess(path, target);
                                }
                            }
                        });
                    } catch (IOException e) {
                        e.printStackTrace();
                        showSaveFailure();
                        return false;
                    }
                }

                return true;
            }

            @Override
            protected void onPostExecute(Boolean res) {
                super.onPostExecute(res);
            }
        };


        // With a processing pass, VideoProcessor writes trimPath first and its onComplete starts
        // the task on that path; otherwise the task starts on the source video.
        if (saveProcessing) {
            VideoProcessor videoProcessor = new VideoProcessor(
                    new File(videoPath), new File(trimPath),
                    finalRotation,
                    finalStartMs, finalEndMs, finType, new VideoProcessor.ResultListener() {
                @Override
                public void onFailure() {
                    // The failure is shown only while the save is still active; a cancel has
                    // already cleared sSaving.
                    if (sSaving) {
                        showSaveFailure();
                    }
                }

                @Override
                public void onComplete(File outputFile) {
                    // The task runs only if it is not cancelled and the save is still active.
                    // execute is guarded because an AsyncTask instance can be executed only once.
                    if (saveTask != null && !saveTask.isCancelled()) {
                        if (sSaving) {
                            try {
                                saveTask.execute(finalTrimPath);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        error("save", "saveCanceled");
                    }
                }
            });
            videoProcessor.start();
        } else {
            saveTask.execute(videoPath);
        }

    }

    /**
     * Callable from any thread: the flag is cleared on the caller's thread, and the button
     * restore, overlay hide and toast are posted to the main thread.
     */
    private void showSaveFailure() {
        // A failed save ends the save, so back works again on the hub.
        sSaving = false;
        runOnMain(new Runnable() {
            @Override
            public void run() {
                setButtonsVisible(true);
                hideSavingAnim();
                ToastUtils.showToast(R.string.failed_to_save);
            }
        });
    }


    /**
     * Clears sSaving and records, once, that a video has been edited. On the main thread it then
     * adds the file to the folder list, restores the buttons, hides the overlay and opens the
     * success screen, finishing this editor.
     */
    private void goToSuccess(final String outputPath, final VideoEditSuccessActivity.BackTarget target) {
        sSaving = false;
        if (!AppSettings.isEditedVideo()) {
            AppSettings.setEditedVideo(true);
        }
        DelayedAction delayedAction = new DelayedAction(DelayedAction.MODE_MAIN) {
            @Override
            public void run() {
                VideoFolderLoader.getInstance(AppContext.getAppContext()).addVideo(outputPath);

                setButtonsVisible(true);
                hideSavingAnim();
                // The launch waits 500 ms and first asks SubscribeNavigator to show its screen. If
                // that screen is shown, the success screen opens from its onComplete; otherwise,
                // including when the call throws, it opens directly.
                if (shouldOpenSuccess) {
                    runOnMainDelayed(new Runnable() {
                        @Override
                        public void run() {
                            boolean shown = false;
                            try {
                                shown = SubscribeNavigator.showSubscribeIfEligible(VideoEditWithPlayerActivity.this, 105, new SubscribeNavigator.SubscribeCallback() {
                                    @Override
                                    public void onComplete() {
                                        VideoEditSuccessActivity.launch(VideoEditWithPlayerActivity.this, outputPath, target);
                                        finish();
                                    }
                                });
                            } catch (Exception e) {

                            }
                            if (!shown) {
                                VideoEditSuccessActivity.launch(VideoEditWithPlayerActivity.this, outputPath, target);
                                finish();
                            }
                        }
                    }, 500L);
                } else {
                    VideoEditSuccessActivity.launch(VideoEditWithPlayerActivity.this, outputPath, target);
                    finish();
                }
            }
        };

        if (!RateManager.tryShowRate("102")) {
            delayedAction.start();
        } else {
            delayedAction.start();
        }
    }

    /**
     * Reads rotation, bitrate, size and location from the input's metadata and builds a filter
     * group that draws the container view's frames over the video. It composes synchronously into
     * outputPath and returns false on an IOException while composing or on any RuntimeException,
     * such as size metadata that fails to parse.
     */
    private static boolean renderVideo(ContainerView containerView, String inputPath, String outputPath, VideoComposer.ProgressListener progressListener) {
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(inputPath);

            int rotation = 0;
            String rotationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            if (rotationStr != null) {
                rotation = Integer.valueOf(rotationStr);
            }

            // Missing bitrate metadata falls back to RecordPaths.defaultBitRate; missing rotation
            // metadata falls back to 0.
            int bitrate = RecordPaths.defaultBitRate;
            String bitrateStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
            if (bitrateStr != null) {
                bitrate = Integer.valueOf(bitrateStr);
            }

            int width = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            int height = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));

            String locationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_LOCATION);
            String[] location = LocationUtil.parseLocation(locationStr);

            try {
                retriever.release();
            } catch (IOException ignored) {
                // release() declares IOException from API 29 on; nothing is left to free here
            }

            // Width and height are swapped for a 90 or 270 degree rotation so they match the
            // displayed frame: 1920x1080 stored with rotation 90 becomes 1080x1920.
            if (rotation == 90 || rotation == 270) {
                int temp = width;
                width = height;
                height = temp;
            }


            EditorSettings.getInstance().setEnabled(false);
            GPUImageFilterGroup filterGroup = new GPUImageFilterGroup();
            GPUImageOESFilter filter = new GPUImageOESFilter();
            filterGroup.addFilter(filter);
            // The overlay is scaled from the on-screen container to the video frame: a 1080 px
            // wide frame over a 540 px wide container gives a scale of 2.
            BitmapProviderFilter bitmapProviderFilter = new BitmapProviderFilter(new ContainerBitmapProvider(containerView, width, height, 1f * width / containerView.getRect().width()));
            bitmapProviderFilter.setNeedRecycle(false);
            filterGroup.addFilter(bitmapProviderFilter);

            try {
                VideoComposer videoComposer = new VideoComposer(new File(inputPath), new File(outputPath), filterGroup, width, height, rotation, bitrate, location, progressListener);
                videoComposer.compose();
                return true;
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            return false;
        } catch (RuntimeException ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Supplies one overlay frame per video timestamp by asking the container view to draw into a
     * bitmap the size of the output frame.
     */
    private static class ContainerBitmapProvider implements BitmapProviderFilter.BitmapProvider {

        /**
         * Held weakly so the provider does not keep the view alive; once the view is gone,
         * getBitmap returns null.
         */
        private WeakReference<ContainerView> viewRef;
        /**
         * Allocated on first use at frame size and reused for every frame; renderFrame's return
         * value replaces it, so the view may hand back a different bitmap.
         */
        private Bitmap bitmapBuffer;
        private int frameWidth, frameHeight;
        private float scale;

        public ContainerBitmapProvider(ContainerView containerView, int viewWidth, int viewHeight, float scale) {
            viewRef = new WeakReference<ContainerView>(containerView);
            frameWidth = viewWidth;
            frameHeight = viewHeight;
            this.scale = scale;
        }

        @Override
        public Bitmap getBitmap(long time) {
            ContainerView view = viewRef.get();
            Bitmap result = null;
            if (view != null) {
                if (bitmapBuffer == null) {
                    bitmapBuffer = Bitmap.createBitmap(frameWidth, frameHeight, Bitmap.Config.ARGB_8888);
                }
                // The timestamp is narrowed to int before it reaches the view.
                bitmapBuffer = view.renderFrame(bitmapBuffer, scale, (int) time);
                result = bitmapBuffer;
            }
            return result;
        }
    }

    /**
     * Progress is reset to 1 each time the overlay appears, before saveVideo calls startProgress.
     */
    private void showSavingAnim() {
        mSavingAnimView.show();
        mSavingAnimView.setProgress(1);
    }

    private void hideSavingAnim() {
        mSavingAnimView.hide();
    }


    public VideoEditPlayer getVideoPlayer() {
        return mVideoEditPlayer;
    }

    /**
     * Returns null when the player was never bound.
     */
    public CropView getCropView() {
        return mVideoEditPlayer != null ? mVideoEditPlayer.getCropView() : null;
    }

}
