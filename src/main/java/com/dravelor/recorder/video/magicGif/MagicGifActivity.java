/*
 * Lets the user place animated frame-sequence overlays from store packs onto a video, preview them
 * during playback, undo or resize them, and export the result as a new mp4. start() passes the
 * clip path in the intent, onCreate reads the clip's metadata and builds the pack list, and
 * tapping a downloaded pack parses its config.json and hands a MagicGifInfo to the container.
 * Saving is gated on VIP or rating status, after which exportGif re-encodes the clip on a pool
 * thread, drawing the container's overlay for each frame timestamp. The static videoPath, the
 * exportCount cancel counter and the repeating handler message 666, which moves the seek bar
 * during playback, are the state shared across methods.
 */
package com.dravelor.recorder.video.magicGif;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.airbnb.lottie.LottieAnimationView;
import com.google.gson.Gson;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.ox.component.utils.thread.ThreadPool;
import com.ox.gpuimage.GPUImageFilterGroup;
import com.ox.gpuimage.GPUImageOESFilter;
import com.ox.gpuimage.util.LocationUtil;
import com.dravelor.recorder.utils.ToastUtils;
import com.dravelor.recorder.R;
import com.dravelor.recorder.XActivity;
import com.dravelor.recorder.bean.RateNewStrategyBean;
import com.dravelor.recorder.tracker.DelayedAction;
import com.dravelor.recorder.store.module.StoreOnlineBean;
import com.dravelor.recorder.ui.gallery.GalleryActivity;
import com.dravelor.recorder.ui.main.ToolFragment;
import com.dravelor.recorder.utils.RateManager;
import com.dravelor.recorder.utils.MediaScanner;
import com.dravelor.recorder.video.VideoEditSavingView;
import com.dravelor.recorder.video.VideoEditSuccessActivity;
import com.dravelor.recorder.video.videotrimmer.view.VideoFrameListView;
import com.dravelor.recorder.base.AdapterListeners;
import com.dravelor.recorder.prefs.AppSettings;
import com.dravelor.recorder.prefs.SettingsStore;
import com.dravelor.recorder.frequency.FrequencyManager;
import com.dravelor.recorder.statistics.StatisticsReporter;
import com.dravelor.recorder.vip.SubscribeNavigator;
import com.dravelor.recorder.vip.SubscribeTracker;
import com.dravelor.recorder.vip.VipChecker;
import com.dravelor.recorder.vip.EventNames;
import com.dravelor.recorder.download.DownloadManager;
import com.dravelor.recorder.interstitial.FullScreenAdHelper;
import com.dravelor.recorder.floatmenu.FloatBallManager;
import com.dravelor.recorder.utils.FileUtils;
import com.dravelor.recorder.app.AppContext;
import com.dravelor.recorder.logging.GatedLogger;
import com.dravelor.recorder.store.module.StoreModuleManager;
import com.dravelor.recorder.record.RecordPaths;
import com.dravelor.recorder.ui.main.VideoFolderLoader;
import com.dravelor.recorder.encode.VideoComposer;
import com.dravelor.recorder.video.container.BitmapProviderFilter;
import com.dravelor.recorder.event.GuidanceStepEvent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 增加GIF或其他特效的Activity
 */
public class MagicGifActivity extends XActivity implements GifListAdapter.OnItemClickListener, MagicGifContainer.OnStepChangeListener, AdapterListeners.OnItemClickListener2 {
    @BindView(R.id.magic_gif_play_btn)
    ImageView mBtnPlay;

    @BindView(R.id.magic_gif_save_btn)
    Button mBtnSave;

    @BindView(R.id.magic_gif_undo_layout)
    MagicGifUndoLayout mMagicGifUndoLayout;

    @BindView(R.id.magic_gif_zoom_layout)
    MagicGifZoomLayout mMagicGifZoomLayout;

    @BindView(R.id.magic_gif_list)
    RecyclerView mRvGif;

    @BindView(R.id.magic_gif_undo_btn)
    ImageView mBtnUndo;

    @BindView(R.id.magic_gif_zoom_btn)
    ImageView mBtnZoom;

    @BindView(R.id.magic_gif_seek_bar)
    SeekBar mSeekBar;

    @BindView(R.id.magic_gif_container)
    MagicGifContainer mMagicGifContainer;
    @BindView(R.id.save_anim_view)
    VideoEditSavingView mSavingAnimView;
    @BindView(R.id.loading_view)
    LottieAnimationView mLoadingView;
    @BindView(R.id.frameList)
    VideoFrameListView mFrameList;
    @BindView(R.id.list_container)
    GifBarView mGifBarView;
    @BindView(R.id.magic_gif_zoom_size)
    TextView mTvZoomSize;
    @BindView(R.id.empty)
    View mEmptyView;
    @BindView(R.id.zoom_view)
    SeekBar mZoomView;

    boolean effectAdding;
    /**
     * Zoom as a percent, derived from zoomProgress by the same curve as the zoom bar: progress 50
     * gives 0.004*2500 + 1.4*50 + 20 = 100. Both values go back to 100 and 50 whenever a pack is
     * tapped.
     */
    int zoomSize = 100;
    int zoomProgress = 50;

    /**
     * Mirrors the container's edit step count through onStepChanged; any value above zero makes
     * leaving ask for confirmation first.
     */
    private int editStepCount = 0;
    private String[] location;
    /**
     * Stays 0 when the clip has no bitrate metadata, and is passed as-is to VideoComposer.
     */
    private int bitrate;
    private FullScreenAdHelper interstitialAd;
    /**
     * videoWidth and videoHeight are swapped for 90 or 270 degree rotation, while originalWidth
     * and originalHeight keep the encoded size used by the container, the export and the frame
     * bitmaps.
     */
    int videoWidth, videoHeight, originalWidth, originalHeight;
    private int rotation;
    /**
     * Clip length in milliseconds, filled by loadVideoMetadata; it sets the seek bar maximum,
     * frameStep and the saving animation length.
     */
    private Long durationMs;
    /**
     * Id of the last tapped downloaded pack, set before its config is checked; it tags frames
     * marked in the frame list.
     */
    private String selectedGifId;
    /**
     * Adapter position of the last pack whose config parsed; it only selects the statistics suffix
     * when saving.
     */
    private int selectedIndex;
    /**
     * Built on the first confirmExit that needs it and reused after that.
     */
    private AlertDialog exitDialog;
    /**
     * A tenth of the duration, so seek bar progress divided by it gives a frame-list slot: for
     * 5000 ms the step is 500 and progress 1250 falls in slot 2.
     */
    private long frameStep;
    private MagicGifAdapter gifListAdapter;
    /**
     * Message 666 drives playback: each handling re-posts the message 10 ms later and then copies
     * the player position to the seek bar, so the loop repeats until removeMessages(666) or
     * onDestroy clears it.
     */
    private Handler playbackHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            playbackHandler.sendEmptyMessageDelayed(666, 10);
            updateSeekBarProgress();
        }
    };
    /**
     * Static, so it holds the path read by the most recently created instance.
     */
    public static String videoPath;

    /**
     * The path travels under the "VIDEO_PATH" extra and is read back in readVideoPath.
     */
    public static void start(Context context, String videoPath) {
        Intent intent = new Intent(context, MagicGifActivity.class);
        intent.putExtra("VIDEO_PATH", videoPath);
        context.startActivity(intent);
    }

    private void readVideoPath() {
        videoPath = getIntent().getStringExtra("VIDEO_PATH");
    }

    /**
     * The seek bar maximum is the duration in milliseconds, so the position maps straight onto
     * progress.
     */
    private void updateSeekBarProgress() {
        long curPosition = mMagicGifContainer.getMediaCurrentPosition();
        mSeekBar.setProgress((int) curPosition);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: views must be bound and the path read before the metadata, and the
        // metadata must be loaded before initViews sets up the seek bar from durationMs.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_magic_gif);
        ButterKnife.bind(this);
        readVideoPath();
        try {
            // Any exception, such as an unreadable path or missing width, height or duration,
            // closes the screen with fromExit false, so no ad is shown.
            loadVideoMetadata();
        } catch (Exception e) {
            finishEditing(false);
            return;
        }
        // The bundled pack 100200 (item 0, the one the guide picks) is unpacked on first use.
        AnimStyleStore.extractBundledGif();
        initViews();
        // The guide is shown at most once: the setting is cleared right after it opens, and it
        // needs a non-empty path.
        if (AppSettings.shouldShowMagicGifGuidance() && !TextUtils.isEmpty(videoPath)) {
            MagicGifGuideDialog dialog = new MagicGifGuideDialog(this, R.style.Dialog_Fullscreen, videoPath);
            dialog.show();
            VdsAgent.showDialog((Dialog) dialog);
            AppSettings.dismissMagicGifGuidance();
        }
        // Registration lets onChooseItemEvent and saveMagicGif receive bus events on the main
        // thread.
        EventBus.getDefault().register(this);
        // Runs after initViews because it walks the adapter's items.
        ensureConfigFiles();
        // The ad is loaded only when in-app ads are enabled; finishEditing shows it when the user
        // leaves.
        if (FrequencyManager.getInstance().isInappAdEnabled()) {
            interstitialAd = new FullScreenAdHelper("recordSuccess");
            interstitialAd.load(this);
        }
        StatisticsReporter.logEvent("stickershow", new String[0]);
    }

    private void initViews() {
        setupSeekBar();
        setupZoomSeekBar();
        mFrameList.setVideo(Uri.parse(videoPath));

        mMagicGifContainer.setVideoPath(videoPath);
        mMagicGifContainer.setOnVideoChangeListener(videoChangeListener);
        // The container gets the encoded size together with the rotation, not the swapped display
        // size.
        mMagicGifContainer.setVideoSize(originalWidth, originalHeight, rotation);
        mMagicGifContainer.setDuration(durationMs);
        mMagicGifContainer.setOnStepChangeListener(this);
        mBtnUndo.setClickable(false);
        mGifBarView.init();
        mGifBarView.setListener(this);
        // Children of store module "1002" follow the first item in the list; if the module is
        // missing, the list holds only that first item.
        StoreOnlineBean parent = StoreModuleManager.getInstance().getModule("1002");
        gifListAdapter = new MagicGifAdapter();
        gifListAdapter.setOnStoreItemClickListener(this);
        mRvGif.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mRvGif.setAdapter(gifListAdapter);
        // Add none item
        StoreOnlineBean none = new StoreOnlineBean();
        // This item carries only the bundled pack's id, so position 0 is the bundled pack, which
        // the guidance event selects.
        none.setId("100200");
        gifListAdapter.addItem(none);
        if (parent != null) {
            ArrayList<StoreOnlineBean> data = parent.getChildModules();
            gifListAdapter.addItems(data);
        }
        // 初始化时，没有选中任何一个图标
        if (selectedPosition == -1) {
            // Zoom stays disabled until onStoreItemClicked selects a pack whose config parses.
            mBtnZoom.setClickable(false);
            mBtnZoom.setAlpha(0.2f);
        }
    }

    private void setupZoomSeekBar() {
        mZoomView.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // y = 0.004 * x^2 + 1.4* x + 20, min: 20
                int size = (int) (0.004 * Math.pow(progress, 2) + 1.4 * progress + 20);
                GatedLogger.debug("seekBarDebug", "size " + size);
                mTvZoomSize.setText(String.valueOf(size) + "%");
                // Only previews the size; the value is kept in zoomSize only when the zoom OK
                // button is tapped.
                mMagicGifContainer.showZoomPreview(true, size);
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

    private void setupSeekBar() {
        // The duration is boxed, so it is unboxed here and truncated to int for the bar maximum.
        mSeekBar.setMax(new Long(durationMs).intValue());
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // A drag during playback stops the refresh loop and shows the play icon, so the
                // loop cannot move the bar back under the user's finger.
                if (fromUser && mMagicGifContainer.isPlaying()) {
                    mBtnPlay.setImageResource(R.drawable.video_icon_play);
                    playbackHandler.removeMessages(666);
                }
                if (progress == 0) {
                    mMagicGifContainer.seekTo(0, fromUser, false);
                } else {
                    // The third argument is true only when progress equals the full duration,
                    // which is the end of the clip.
                    mMagicGifContainer.seekTo(progress, fromUser, progress == new Long(durationMs).intValue());
                }
                // Frames are marked only on programmatic updates, which come from the playback
                // loop, never from drags.
                if (!fromUser && mFrameList != null) {
                    if (mMagicGifContainer.isAddingEffect()) {
                        if (!mFrameList.isEffectMode()) {
                            mFrameList.setEffectMode(true, selectedGifId);
                        }
                        // Slot index from progress, using frameStep as computed in
                        // loadVideoMetadata.
                        int pos = (int) (progress / frameStep);
                        if (mFrameList.canMarkFrame(pos)) {
                            mFrameList.markFrame(pos, selectedGifId);
                        }
                    } else {
                        mFrameList.setEffectMode(false, selectedGifId);
                    }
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
     * Rotation and bitrate are optional, but width, height and duration go through valueOf, so a
     * missing value throws and onCreate closes the screen.
     */
    private void loadVideoMetadata() throws IOException {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(videoPath);

        String rotationString = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        if (rotationString != null) {
            rotation = Integer.valueOf(rotationString);
        }
        // The rotation is published through FloatBallManager.sLastX and reset to 0 in onDestroy.
        FloatBallManager.sLastX = rotation;
        String bitrateString = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
        if (bitrateString != null) {
            this.bitrate = Integer.valueOf(bitrateString);
        }
        String videoWidthString = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        String videoHeightString = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        videoWidth = Integer.valueOf(videoWidthString);
        originalWidth = videoWidth;
        videoHeight = Integer.valueOf(videoHeightString);
        originalHeight = videoHeight;
        String durationInString = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        this.durationMs = Long.valueOf(durationInString);
        String locationString = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_LOCATION);
        // Parsed coordinates are handed to VideoComposer on export.
        location = LocationUtil.parseLocation(locationString);
        try {
            retriever.release();
        } catch (java.io.IOException ignored) {
            // release() declares IOException from API 29 on; nothing is left to free here
        }
        // Only the display size is swapped; the original size keeps the encoded orientation.
        if (rotation == 90 || rotation == 270 ) {
            int temp = videoWidth;
            videoWidth = videoHeight;
            videoHeight = temp;
        }
        frameStep = durationMs / 10;
    }

    @Override
    public void onItemClick(View view, MagicGifInfo sourceBean, int position) {
        // The info is passed straight to the container, with no download or config check as in
        // onStoreItemClicked.
        GatedLogger.debug("posDebug", "switch gif " + position);
        mMagicGifContainer.setCurGifSourceBean(sourceBean);
    }


    /**
     * Counts exports and cancels. An export whose number is no longer the latest was cancelled on
     * the saving overlay.
     */
    private volatile int exportCount;

    /**
     * Marks the function as used, shows the saving overlay, then encodes on a pool thread. On
     * completion the file is scanned and, on the UI thread, added to the folder list before the
     * success screen opens and this screen closes. An IOException from the composer hides the
     * overlay and shows a failure toast.
     */
    private void exportGif() {
        AppSettings.setUseFunction(true);
        GalleryActivity.showMergeError = true;
        setupSavingView();
        // Each export takes a new number; cancelling increments the counter again. Example: an
        // export gets 1, cancel raises the count to 2, and onCompleted sees 1 != 2 and deletes the
        // file.
        final int export = ++exportCount;
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                SimpleDateFormat myDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
                // The name is the current time as yyyyMMdd_HHmmss followed by _edited.mp4 in the
                // video directory.
                final String outputPath = RecordPaths.getVideoDir() + myDateFormat.format(new Date()) + "_edited.mp4";
                // The OES filter comes first to take the decoded external texture, then the
                // overlay filter draws the container's frame on top.
                GPUImageFilterGroup filter = new GPUImageFilterGroup();
                filter.addFilter(new GPUImageOESFilter());
                // The provider holds the activity weakly, so the encoding thread does not keep it
                // alive; once it is gone, frames get a null bitmap.
                BitmapProviderFilter bitmapProviderFilter = new BitmapProviderFilter(new FrameBitmapProvider(MagicGifActivity.this));
                bitmapProviderFilter.setNeedRecycle(true);
                filter.addFilter(bitmapProviderFilter);
                File outputFile = new File(outputPath);
                try {
                    // Encodes at the encoded size with 0 as the rotation argument, keeping the
                    // source bitrate and location.
                    VideoComposer videoComposer = new VideoComposer(new File(videoPath), outputFile, filter, originalWidth, originalHeight, 0, bitrate, location, new VideoComposer.ProgressListener() {
                        @Override
                        public void onCompleted(File outFile) {
                            // A cancelled export is dropped with its file.
                            if (export != exportCount) {
                                outFile.delete();
                                AppSettings.setKeyFlag(false);
                                return;
                            }
                            String orientation = null;
                            // Only frames that are wider than tall report "horizontal"; all others
                            // pass null.
                            if (originalWidth > originalHeight) {
                                orientation = "horizontal";
                            }
                            MediaScanner.scanFile(AppContext.getAppContext(), new File(outputPath), null, new MediaScanner.OnScanCompletedListener() {
                                @Override
                                public void onScanCompleted(String path, Uri uri, int orientation) {
                                    // The callback touches views, so its work is posted to the UI
                                    // thread.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            VideoFolderLoader.getInstance(AppContext.getAppContext()).addVideo(outputPath);
                                            GatedLogger.error("save", "saveCanceled");
                                            hideSavingView();
                                            VideoEditSuccessActivity.start(MagicGifActivity.this, outputPath, VideoEditSuccessActivity.BackTarget.BACK_TO_MAGIC_GIF);
                                            // fromExit true lets the interstitial show before the
                                            // screen closes.
                                            finishEditing(true);
                                        }
                                    });
                                }
                            }, orientation);
                            // This runs as soon as the scan is requested, not when it finishes.
                            AppSettings.setKeyFlag(false);
                        }

                        @Override
                        public void onProgress(float progress) {

                        }
                    });
                    videoComposer.start();
                } catch (IOException e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideSavingView();
                            ToastUtils.showToast(R.string.failed_to_save);
                        }
                    });
                }
            }
        });
    }

    private void confirmExit() {
        // Without edits there is nothing to lose, so the screen closes at once.
        if (editStepCount > 0) {
            // 弹出提示窗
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
                        finishEditing(true);
                        // Stops the playback loop so it no longer touches views after the screen
                        // closes.
                        playbackHandler.removeCallbacksAndMessages(null);
                    }
                });
                builder.setTitle(R.string.tip);
                builder.setMessage(R.string.video_exit_dialog_message);
                exitDialog = builder.create();
                // Back dismisses the dialog, but a touch outside it does not.
                exitDialog.setCancelable(true);
                exitDialog.setCanceledOnTouchOutside(false);
                AlertDialog dialog = exitDialog;
                dialog.show();
                VdsAgent.showDialog((Dialog) dialog);
                // getButton returns the buttons only once the dialog has been shown, so the colors
                // are set after show().
                exitDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.delete_dialog_text_color));
                exitDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.delete_dialog_text_color));
            } else {
                AlertDialog dialog = exitDialog;
                dialog.show();
                VdsAgent.showDialog((Dialog) dialog);
            }
        } else {
            finishEditing(true);
        }

    }

    private void finishEditing(boolean fromExit) {
        // With an ad ready, finish() runs inside the DelayedAction handed to the ad helper instead
        // of at once.
        if (fromExit && interstitialAd != null && FrequencyManager.getInstance().isInappAdEnabled()) {
            DelayedAction delayedAction = new DelayedAction(DelayedAction.MODE_MAIN) {
                @Override
                public void run() {
                    finish();
                }
            };
            if (interstitialAd.show(delayedAction)) {
                StatisticsReporter.logEvent("ad_show", new String[]{"entrance", "editback"});
            }
        } else {
            finish();
        }
    }


    @OnClick({R.id.magic_gif_back_btn, R.id.magic_gif_save_btn, R.id.magic_gif_play_btn, R.id.magic_gif_undo_btn, R.id.magic_gif_undo_cancel, R.id.magic_gif_undo_ok, R.id.magic_gif_zoom_btn, R.id.magic_gif_zoom_close, R.id.magic_gif_zoom_ok, R.id.magic_gif_undo_effect_track_btn})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.magic_gif_back_btn:
                if (isNotSaving()) {
                    confirmExit();
                }
                break;
            case R.id.magic_gif_save_btn:
                StatisticsReporter.logEvent("editsaveclick", new String[]{"entrance", "magic"});
                boolean showSubscribe = true;
                // showSubscribe stays true only if every placed item loops; the first item that
                // does not loop ends the scan. With no items it stays true.
                for (GifAnimationItem item : mMagicGifContainer.getGifContainerView().getBeans()) {
                    if (!item.isLooping()) {
                        showSubscribe = false;
                    }
                    if (!showSubscribe) {
                        break;
                    }
                }
                // Export goes ahead for VIP users, or for five-star users when every item loops;
                // any other user is sent to a promotion and the method returns.
                boolean loopPlay = false;
                if (VipChecker.hasVipAccess()) {
                    loopPlay = true;
                } else if (SettingsStore.isFiveStarUser() && showSubscribe) {
                    loopPlay = true;
                }
                if (!loopPlay) {
                    // Once the function has been used, the rate strategy decides: type 1 shows the
                    // alternate promotion, any other type the standard one, and a null config
                    // returns without showing anything.
                    if (AppSettings.isUseFunction()) {
                        RateNewStrategyBean.RateNewStrategyBeanConfig config = RateManager.getRateStrategy();
                        if (config != null) {
                            if (config.getRateType() == 1) {
                                SubscribeNavigator.showPendingPromoAlt(this, 107);
                                return;
                            } else {
                                if (SubscribeNavigator.showPendingPromo(this, 107)) {
                                    AppSettings.setUseFunction(true);
                                    // The logged action is the channel, the event name for 107 and
                                    // "_click" joined by underscores.
                                    String action = SubscribeTracker.getChannel() + "_" + EventNames.getEventName(107) + "_click";
                                    StatisticsReporter.logAction("pay", "subscribenew", action);
                                }
                                return;
                            }
                        }
                        return;
                    } else {
                        if (SubscribeNavigator.showPendingPromo(this, 107)) {
                            AppSettings.setUseFunction(true);
                            String action = SubscribeTracker.getChannel() + "_" + EventNames.getEventName(107) + "_click";
                            StatisticsReporter.logAction("pay", "subscribenew", action);
                        }
                        return;
                    }
                }
                // A visible saving overlay blocks a second export.
                if (isNotSaving()) {
                    ToolFragment.reportOnResume = true;
                    exportGif();
                    String index;
                    // Positions 0, 1 and 2 map to suffixes "11", "12" and "13"; any other position
                    // maps to "10".
                    switch (selectedIndex) {
                        case 0:
                            index = "11";
                            break;
                        case 1:
                            index = "12";
                            break;
                        case 2:
                            index = "13";
                            break;
                        default:
                            index = "10";
                    }
                    StatisticsReporter.logAction("screenrecorder", "screenrecorder", "video_edit_1062" + index);
                }
                break;
            case R.id.magic_gif_play_btn:
                if (mMagicGifContainer.isPlaying()) {
                    // The loop stops before the pause, and the icon changes 100 ms later.
                    playbackHandler.removeMessages(666);
                    mMagicGifContainer.pause();
                    playbackHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mBtnPlay.setImageResource(R.drawable.video_icon_play);
                        }
                    }, 100);
                } else {
                    // The loop is queued before playback starts, so the bar begins following
                    // within about 10 ms.
                    playbackHandler.sendEmptyMessageDelayed(666, 10);
                    mMagicGifContainer.play();
                    playbackHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mBtnPlay.setImageResource(R.drawable.video_icon_pause);
                        }
                    }, 100);
                }
                break;
            case R.id.magic_gif_undo_btn:
                mMagicGifUndoLayout.setVisibility(View.VISIBLE);
                mMagicGifContainer.startUndo();
                break;
            case R.id.magic_gif_zoom_btn:
                mMagicGifZoomLayout.setVisibility(View.VISIBLE);
                mTvZoomSize.setText(String.valueOf(zoomSize) + "%");
                mZoomView.setProgress(zoomProgress);
                mMagicGifContainer.showZoomPreview(true, zoomSize);
                mEmptyView.setVisibility(View.VISIBLE);
                break;
            case R.id.magic_gif_undo_cancel:
                mMagicGifUndoLayout.setVisibility(View.GONE);
                effectAdding = false;
                mMagicGifContainer.cancelUndo();
                playbackHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mBtnPlay.setImageResource(R.drawable.video_icon_play);
                    }
                }, 100);
                break;
            case R.id.magic_gif_undo_ok:
                // Confirming an undo also clears the frame-list marks and the container's
                // once-adding flag.
                resetEffectState();
                mMagicGifUndoLayout.setVisibility(View.GONE);
                effectAdding = false;
                mMagicGifContainer.confirmUndo();
                playbackHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mBtnPlay.setImageResource(R.drawable.video_icon_play);
                    }
                }, 100);
                break;
            case R.id.magic_gif_zoom_ok:
                // The preview is closed with the previous size, and only then is the new size
                // computed from the bar: progress 75 gives 0.004*5625 + 105 + 20 = 147.
                mMagicGifZoomLayout.setVisibility(View.GONE);
                mMagicGifContainer.showZoomPreview(false, zoomSize);
                zoomProgress = mZoomView.getProgress();
                zoomSize = (int) (0.004 * Math.pow(zoomProgress, 2) + 1.4 * zoomProgress + 20);
                mMagicGifContainer.setZoomSize(zoomSize);
                mEmptyView.setVisibility(View.GONE);
                break;
            case R.id.magic_gif_zoom_close:
                // Closing keeps the previous zoomSize and zoomProgress, so the next open restores
                // them.
                mMagicGifZoomLayout.setVisibility(View.GONE);
                mMagicGifContainer.showZoomPreview(false, zoomSize);
                mEmptyView.setVisibility(View.GONE);
                break;
            default:
                // Do nothing
                break;
        }
    }

    private void resetEffectState() {
        mFrameList.resetMarks();
        mMagicGifContainer.setOnceAddEffecting(false);
    }

    /**
     * Overlay visibility serves as the saving state; cancel hides it, so saving counts as finished
     * again.
     */
    private boolean isNotSaving() {
        return mSavingAnimView.getVisibility() != View.VISIBLE;
    }

    @Override
    public void onStepChanged(int stepCount) {
        // A count of zero disables both undo and save, so an unchanged clip cannot be exported.
        editStepCount = stepCount;
        if (stepCount == 0) {
            mBtnUndo.setClickable(false);
            mBtnUndo.setAlpha(0.2f);
            mBtnSave.setBackgroundResource(R.drawable.edit_icon_save_off);
            mBtnSave.setClickable(false);
            mBtnSave.setEnabled(false);
        } else {
            mBtnUndo.setClickable(true);
            mBtnUndo.setAlpha(1f);
            mBtnSave.setBackgroundResource(R.drawable.edit_icon_save_on);
            mBtnSave.setClickable(true);
            mBtnSave.setEnabled(true);
        }
    }

    private void setupSavingView() {
        // The listener is set again on every export; a cancel bumps exportCount so the running
        // export's onCompleted deletes its file.
        mSavingAnimView.setOnCancelClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Hiding the overlay makes isNotSaving true again, which re-enables back and save.
                // The running export is marked cancelled, so its result is dropped.
                exportCount++;
                hideSavingView();
                GalleryActivity.showMergeError = false;
            }
        });
        mSavingAnimView.show();
        mSavingAnimView.setProgress(1);
        // Starts the overlay's progress animation with 100 and the clip duration.
        mSavingAnimView.startProgress(100, durationMs);
    }

    private void hideSavingView() {
        mSavingAnimView.hide();
    }

    /**
     * Every callback is posted to playbackHandler, so its work runs on the main thread whatever
     * thread the container calls from.
     */
    private MagicGifContainer.OnVideoChangeListener videoChangeListener = new MagicGifContainer.OnVideoChangeListener() {
        @Override
        public void onVideoProgress() {
            playbackHandler.post(new Runnable() {
                @Override
                public void run() {
                    startPlayback();
                }
            });
        }

        @Override
        public void onVideoCompleted() {
            playbackHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Completion pins the bar at its maximum, stops the loop and pauses the
                    // container.
                    stopPlayback();
                    mBtnPlay.setImageResource(R.drawable.video_icon_play);
                    playbackHandler.removeMessages(666);
                    mMagicGifContainer.pause();
                }
            });
        }

        @Override
        public void onVideoPaused() {
            playbackHandler.post(new Runnable() {
                @Override
                public void run() {
                    pausePlayback();
                }
            });
        }
    };

    /**
     * Stops the loop but leaves the bar where it is.
     */
    public void pausePlayback() {
        mBtnPlay.setImageResource(R.drawable.video_icon_play);
        playbackHandler.removeMessages(666);
    }

    /**
     * Unlike pausePlayback, this also moves the bar to its maximum.
     */
    public void stopPlayback() {
        mBtnPlay.setImageResource(R.drawable.video_icon_play);
        playbackHandler.removeMessages(666);
        mSeekBar.setProgress(mSeekBar.getMax());
    }

    /**
     * Restarts the 666 loop, which re-posts itself every 10 ms until removed.
     */
    public void startPlayback() {
        mBtnPlay.setImageResource(R.drawable.video_icon_pause);
        playbackHandler.sendEmptyMessageDelayed(666, 10);
    }


    /**
     * A pack marked downloaded but missing resourceDir/magic/<id>/config.json loses its downloaded
     * mark, so tapping it starts a new download.
     */
    private void ensureConfigFiles() {
        for (StoreOnlineBean bean : gifListAdapter.getItems()) {
            String id = bean.getId();
            if (AnimStyleStore.isDownloaded(id)) {
                String targetPath = FileUtils.getResourceDir(AppContext.getAppContext(), "magic", true) + File.separator + id + File.separator + "config.json";
                File configFile = new File(targetPath);
                if (!configFile.exists()) {
                    AnimStyleStore.removeDownloaded(id);
                }
            }
        }

    }

    /**
     * -1 means no pack is selected; it is set only when a pack's config parses.
     */
    private int selectedPosition = -1;

    @Override
    public void onStoreItemClicked(AdapterListeners adapter, View view, int position) {
        StoreOnlineBean bean = (StoreOnlineBean) gifListAdapter.getItemAt(position);
        if (bean != null) {
            zoomSize = 100;
            zoomProgress = 50;
            if (AnimStyleStore.isDownloaded(bean.getId())) {
                // Check config file
                String magicGifPath = FileUtils.getResourceDir(AppContext.getAppContext(), "magic", true);
                selectedGifId = bean.getId();
                ConfigBean configBean = parseConfig(magicGifPath + File.separator + bean.getId() + File.separator + "config.json");
                if (configBean == null) {
                    AnimStyleStore.removeDownloaded(bean.getId());
                    gifListAdapter.refresh();
                } else {
                    selectedPosition = position;
                    mBtnZoom.setClickable(true);
                    mBtnZoom.setAlpha(1f);
                    gifListAdapter.setSelectedPosition(position);
                    MagicGifInfo sourceBean = new MagicGifInfo();
                    sourceBean.setPath(magicGifPath + File.separator + bean.getId());
                    // Frames are read from the pack folder using this prefix and the frame count
                    // from the config.
                    sourceBean.setPrefix("dynamite_");
                    sourceBean.setCount(configBean.getCount());
                    // The bundled pack 100200 always gets lockMain, whatever the bean says.
                    sourceBean.setLockMain(bean.isLockMain() || TextUtils.equals(bean.getId(), "100200"));
                    mMagicGifContainer.setCurGifSourceBean(sourceBean);
                    selectedIndex = position;
                }
            } else {
                if (!isPackageInstalled(bean)) {
                    DownloadManager.getInstance().download(bean, 7);
                }
            }
        }
    }

    private ConfigBean parseConfig(String configPath) {
        // readTextFile returns an empty string when the file cannot be read, and Gson returns null
        // for empty input, which the caller treats as a broken pack.
        String jsonData = readTextFile(configPath);
        return new Gson().fromJson(jsonData, ConfigBean.class);
    }

    private static class FrameBitmapProvider implements BitmapProviderFilter.BitmapProvider {
        private WeakReference<MagicGifActivity> activityRef;

        public FrameBitmapProvider(MagicGifActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public Bitmap getBitmap(long presentationTimeUs) {
            Bitmap result = null;
            MagicGifActivity activity = activityRef.get();
            if (activity != null) {
                // Each frame gets a new ARGB_8888 bitmap of the encoded size, filled by the
                // container for that timestamp, which is cast to int.
                result = Bitmap.createBitmap(activity.originalWidth, activity.originalHeight, Bitmap.Config.ARGB_8888);
                result = activity.mMagicGifContainer.drawGifFrame(result, 1.0f, (int) presentationTimeUs);
            }
            return result;
        }
    }

    /**
     * Returns the file's lines, each followed by "\n", stopping at end of file or at the first
     * empty line, so "a\n\nb" yields "a\n". A directory, a missing file or a read error gives the
     * text read so far, often "".
     */
    public static String readTextFile(String absolutePath) {
        StringBuilder builder = new StringBuilder();
        File textFile = new File(absolutePath);
        if (textFile.isDirectory()) {
            GatedLogger.debug("MagicGifActivity", "The file does not exist.");
        } else {
            try {
                InputStream is = new FileInputStream(textFile);
                if (is != null) {
                    InputStreamReader reader = new InputStreamReader(is);
                    BufferedReader bReader = new BufferedReader(reader);
                    String line;
                    while ((line = bReader.readLine()) != null && !TextUtils.isEmpty(line)) {
                        builder.append(line + "\n");
                    }
                    is.close();
                }
            } catch (FileNotFoundException e) {
                GatedLogger.debug("MagicGifActivity", "The file does not exist.");
            } catch (IOException e) {
                GatedLogger.debug("MagicGifActivity", e.getMessage());
            }
        }
        return builder.toString();
    }

    public static boolean isPackageInstalled(StoreOnlineBean bean) {
        DownloadManager mgr = DownloadManager.getInstance();
        String packageName = bean.getPkgName();
        // Status 2 or 3 counts as present and keeps onStoreItemClicked from starting another
        // download.
        int status = mgr.getDownloadStatus(packageName);
        return status == 2 || status == 3;
    }

    @Override
    public void onBackPressed() {
        // Back uses the same edit check as the back button, but without the saving-overlay check.
        confirmExit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The handler is nulled after its messages are cleared, so nothing queued can run after
        // destruction.
        if (playbackHandler != null) {
            playbackHandler.removeCallbacksAndMessages(null);
            playbackHandler = null;
        }
        EventBus.getDefault().unregister(this);
        if (mMagicGifContainer != null) {
            mMagicGifContainer.setOnVideoChangeListener(null);
        }
        // Resets the shared statics this screen changed: the rotation published in
        // loadVideoMetadata and the merge-error flag.
        FloatBallManager.sLastX = 0;
        GalleryActivity.showMergeError = true;
        if (interstitialAd != null) {
            interstitialAd.release();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatisticsReporter.logAction("screenrecorder", "screenrecorder", "video_edit_1061");
        // VIP users get a refresh on every resume so the list can reflect their access.
        if (gifListAdapter != null && VipChecker.hasVipAccess()) {
            gifListAdapter.refresh();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChooseItemEvent(final GuidanceStepEvent event) {
        // The guidance step selects position 0, the bundled pack.
        onStoreItemClicked(null, null, 0);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void saveMagicGif(MagicGifMarker marker) {
        // The marker event goes through the same save path as the button, including the
        // subscription checks.
        onViewClicked(mBtnSave);
    }
}
