/*
 * Screen shown after a video has been saved or edited. It reads the video path, a back target, an
 * optional duration and an ad flag from the launching intent. It then shows the thumbnail and
 * length, an editable file name with a character counter, and up to three share shortcuts that
 * slide in when the screen resumes. Continue renames the file when the name changed and closes the
 * screen; back either returns to the editor named by BackTarget or, when a duration was passed,
 * behaves like continue. finish may be held back until a full-screen ad has been shown, and the
 * static sShareFinished flag carries a completed share from onShareClick to onResume, where it
 * triggers a rating prompt.
 */
package com.dravelor.recorder.video;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravelor.recorder.R;
import com.dravelor.recorder.XActivity;
import com.dravelor.recorder.utils.DensityUtil;
import com.dravelor.recorder.event.ListRefreshEvent;
import com.dravelor.recorder.interstitial.FullScreenAdHelper;
import com.dravelor.recorder.floatmenu.FloatBallManager;
import com.dravelor.recorder.frequency.FrequencyManager;
import com.dravelor.recorder.app.AppContext;
import com.dravelor.recorder.prefs.AppSettings;
import com.dravelor.recorder.statistics.StatisticsReporter;
import com.dravelor.recorder.tracker.DelayedAction;
import com.dravelor.recorder.ui.gallery.GalleryPlaceholder;
import com.dravelor.recorder.ui.main.VideoFolderLoader;
import com.dravelor.recorder.utils.ShareUtils;
import com.dravelor.recorder.utils.EditTextUtils;
import com.dravelor.recorder.utils.TypefaceHelper;
import com.dravelor.recorder.utils.RateManager;
import com.dravelor.recorder.utils.ToastUtils;
import com.dravelor.recorder.utils.MediaScanner;
import com.dravelor.recorder.utils.KeyboardUtils;
import com.dravelor.recorder.utils.TimeUtils;
import com.dravelor.recorder.video.magicGif.MagicGifActivity;
import com.dravelor.recorder.video.music.AddBGMusicActivity;
import com.dravelor.recorder.video.speed.ChangeSpeedActivity;
import com.dravelor.recorder.video.trim.TrimVideoActivity;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoEditSuccessActivity extends XActivity {
    @BindView(R.id.video_duration)
    TextView mVideoDuration;
    @BindView(R.id.edit_name)
    EditText mNameEdit;
    @BindView(R.id.tv_title)
    TextView mTitleName;

    @BindView(R.id.tv_length)
    TextView mLengthText;
    @BindView(R.id.video_thumb_view)
    ImageView mVideoThumbView;
    @BindView(R.id.btn_continue)
    Button mBtnContinue;

    @BindView(R.id.lly_share)
    LinearLayout mShareLayout;
    @BindView(R.id.tv_share_title)
    TextView mTvShareTitle;
    @BindView(R.id.share_app1)
    LinearLayout mShareApp1;
    @BindView(R.id.share_app2)
    LinearLayout mShareApp2;
    @BindView(R.id.share_app3)
    LinearLayout mShareApp3;
    @BindView(R.id.share_app1_icon)
    ImageView mShareAppIcon1;
    @BindView(R.id.share_app2_icon)
    ImageView mShareAppIcon2;
    @BindView(R.id.share_app3_icon)
    ImageView mShareAppIcon3;

    private String originalName;
    private String videoPath;

    /**
     * Static so it survives leaving the activity for the share target. It is set in onShareClick
     * and read and cleared in onResume.
     */
    public static boolean sShareFinished = false;
    /**
     * Editor the back button returns to; BACK_NONE when the intent carries none.
     */
    private BackTarget backTarget;
    private ValueAnimator slideAnimator;
    /**
     * Set when the slide animation ends. Until then, each onResume schedules the slide again.
     */
    private boolean slideDone = false;
    /**
     * Starting downward offset of the share panel, 120 dp in pixels. The slide moves the panel
     * from here to 0.
     */
    private int shareHeight = DensityUtil.dpToPx(120f);
    /**
     * Filled in parallel by ShareUtils.loadShareAppIcons. Index i in both lists belongs to share
     * slot i + 1.
     */
    private ArrayList<Drawable> shareAppDrawables = new ArrayList<>();
    private ArrayList<String> shareAppNames = new ArrayList<>();
    private FullScreenAdHelper adHelper;

    /**
     * Holds -1 when the intent has no duration. hasDuration tests for that value, and it switches
     * both the back handling and the creation report.
     */
    private long durationMs;
    private boolean showInappAd;

    /**
     * Each start overload sets a different subset of extras, so a caller passes at most one of a
     * duration, a back target or the ad flag. readIntent supplies defaults for the rest.
     */
    public static void start(Context context, String videoPath) {
        Intent intent = new Intent(context, VideoEditSuccessActivity.class);
        intent.putExtra("VIDEO_PATH", videoPath);
        context.startActivity(intent);
    }

    public static void start(Context context, String videoPath, boolean showInappAd) {
        Intent intent = new Intent(context, VideoEditSuccessActivity.class);
        intent.putExtra("VIDEO_PATH", videoPath);
        intent.putExtra("SHOW_INAPP_AD", showInappAd);
        context.startActivity(intent);
    }

    public static void start(Context context, String videoPath, BackTarget target) {
        Intent intent = new Intent(context, VideoEditSuccessActivity.class);
        intent.putExtra("VIDEO_PATH", videoPath);
        intent.putExtra("BACK_TARGET", target);
        context.startActivity(intent);
    }

    public static void launch(Context context, String videoPath, BackTarget target) {
        start(context, videoPath, target);
    }

    public static void start(Context context, String videoPath, long durationMs) {
        Intent intent = new Intent(context, VideoEditSuccessActivity.class);
        intent.putExtra("VIDEO_PATH", videoPath);
        intent.putExtra(MergeVideoActivity.DURATION_EXTRA, durationMs);
        context.startActivity(intent);
    }

    private void readIntent() {
        Intent intent = getIntent();
        videoPath = intent.getStringExtra("VIDEO_PATH");
        // A missing extra falls back to BACK_NONE, so the switch in onBackClick always has a
        // value.
        backTarget = ((BackTarget) intent.getSerializableExtra("BACK_TARGET"));
        if (backTarget == null) {
            backTarget = BackTarget.BACK_NONE;
        }
        durationMs = intent.getLongExtra(MergeVideoActivity.DURATION_EXTRA, -1);
        showInappAd = intent.getBooleanExtra("SHOW_INAPP_AD", false);
    }

    private boolean hasDuration() {
        return durationMs != -1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FloatBallManager.sFlags = 0;
        setContentView(R.layout.video_edit_result);
        ButterKnife.bind(this);
        // Registered here and unregistered in onDestroy. While registered, any ListRefreshEvent
        // closes the screen.
        EventBus.getDefault().register(this);
        // Must run before setupViews and reportVideoCreated, which read videoPath and durationMs.
        readIntent();
        setupViews();
        StatisticsReporter.reportVideoEdit("video_edit", "video_edit_share", " editshare_in");
        StatisticsReporter.reportVideoEdit("page_share_video", "video", "1001");
        reportVideoCreated();

        // The ad is loaded only when the intent asked for it and FrequencyManager allows it.
        // finish checks the same conditions before showing it.
        if (showInappAd && FrequencyManager.getInstance().isInappAdEnabled()) {
            adHelper = new FullScreenAdHelper("recordSuccess");
            adHelper.load(this);
        }
    }

    private void setupViews() {
        mTitleName.setText(R.string.video_saved);
        setupShareApps();

        TypefaceHelper.applyDefault(mTitleName, mLengthText, mNameEdit, mBtnContinue);
        // The displayed length is read from the file itself, not from durationMs.
        String time = TimeUtils.formatMinutesSeconds(TimeUtils.getMediaDuration(videoPath));
        mVideoDuration.setText(time);
        mVideoThumbView.setImageBitmap(TimeUtils.getVideoThumbnail(videoPath));
        originalName = TimeUtils.getFileName(videoPath);
        if (!TextUtils.isEmpty(originalName)) {
            // The ".mp4" suffix is removed for editing and added back in onContinueClick. If the
            // name is empty, the field and counter stay unset.
            mNameEdit.setText(originalName.replace(".mp4", ""));
            mLengthText.setText(mNameEdit.length() + "/100");
            mNameEdit.setSelection(mNameEdit.length());
        }
        findViewById(R.id.tv_save).setVisibility(View.GONE);
        EditTextUtils.limitLength(mNameEdit);

        // Keep the character counter in sync with the name field
        mNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                int length = mNameEdit.length();
                mLengthText.setText(length + "/100");
            }
        });
    }

    private void setupShareApps() {
        ShareUtils.loadShareAppIcons(this, shareAppDrawables, shareAppNames);
        final int count = shareAppDrawables.size();
        // ButterKnife.bind in onCreate attached click listeners, which makes these views
        // clickable. They are switched off here and re-enabled only for slots that received an
        // icon. With two apps loaded, slots 1 and 2 become clickable and slot 3 stays inert, which
        // keeps onShareClick from reading an index the lists lack.
        mShareApp1.setClickable(false);
        mShareApp2.setClickable(false);
        mShareApp3.setClickable(false);
        if (count > 0) {
            mShareAppIcon1.setImageDrawable(shareAppDrawables.get(0));
            mShareApp1.setClickable(true);
        }
        if (count > 1) {
            mShareAppIcon2.setImageDrawable(shareAppDrawables.get(1));
            mShareApp2.setClickable(true);
        }
        if (count > 2) {
            mShareAppIcon3.setImageDrawable(shareAppDrawables.get(2));
            mShareApp3.setClickable(true);
        }
    }

    @Override
    public void onBackPressed() {
        // When a duration was passed, back saves the name and closes through onContinueClick
        // instead of simply closing.
        if (hasDuration()) {
            onContinueClick();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        // Three cases: with no ad requested, the screen finishes at once. With an ad requested, a
        // loaded helper and ads still enabled, the real finish is handed to the ad helper as a
        // main-thread action. Otherwise the screen also finishes at once.
        if (!showInappAd) {
            super.finish();
        } else if (adHelper != null && FrequencyManager.getInstance().isInappAdEnabled()) {
            DelayedAction action = new DelayedAction(DelayedAction.MODE_MAIN) {
                @Override
                public void run() {
                    // Calls the superclass finish directly, because calling this class's finish
                    // again would re-enter the ad branch.
                    VideoEditSuccessActivity.super.finish();
                }
            };
            // The ad-show report is sent only when show returns true.
            if (adHelper.show(action)) {
                StatisticsReporter.reportGrowing("ad_show", new String[]{"entrance", "editback"});
            }
        } else {
            super.finish();
        }
    }

    @OnClick(R.id.video_card)
    public void onPlayVideoClick() {
        VideoPreviewActivity.start(this, videoPath);
    }

    @OnClick(R.id.btn_continue)
    public void onContinueClick() {
        if (mNameEdit.length() > 0) {
            String name = mNameEdit.getText().toString();
            // The original file name still carries ".mp4", so the suffix is added before
            // comparing. An unchanged name needs no rename and just closes the screen.
            if (TextUtils.equals(originalName, name + ".mp4")) {
                EventBus.getDefault().post(new GalleryPlaceholder());
                finish();
            } else if (!TextUtils.isEmpty(name)) {
                File file = new File(videoPath);
                // Builds the new path by removing the old name from the full path and appending
                // the new name. For "/sdcard/Rec/clip1.mp4" with originalName "clip1.mp4" and name
                // "trip", the result is "/sdcard/Rec/trip.mp4".
                String path = videoPath.replace(originalName, "") + name + ".mp4";
                File newFile = new File(path);
                // If the target already exists, a toast is shown and the screen stays open. If the
                // source file is gone or cannot be renamed, nothing happens.
                if (newFile.exists()) {
                    ToastUtils.showToast(AppContext.getAppContext().getString(R.string.video_already_exists));
                } else if (file.exists() && file.renameTo(newFile)) {
                    MediaScanner.scanFile(AppContext.getAppContext(), new File(videoPath), null, new MediaScanner.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri, int tag) {
                        }
                    });
                    // The loader receives the new path and the gallery is told to refresh before
                    // the screen closes.
                    VideoFolderLoader.getInstance(AppContext.getAppContext()).addVideo(path, true);
                    EventBus.getDefault().post(new GalleryPlaceholder());
                    finish();
                }
            }
        }
        // Runs for every outcome, including an empty name, a name clash or a failed rename, so the
        // keyboard is hidden even when the screen stays open. "input_method" is the value of
        // Context.INPUT_METHOD_SERVICE.
        InputMethodManager s = ((InputMethodManager) this.getSystemService("input_method"));
        s.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        KeyboardUtils.hideKeyboard(this,mNameEdit);
    }

    @OnClick(R.id.iv_back)
    public void onBackClick() {
        // With a duration, the back button acts like continue, as in onBackPressed. Otherwise it
        // opens the editor named by backTarget with the same video and closes this screen.
        if (hasDuration()) {
            onContinueClick();
        } else {
            switch (backTarget) {
                case BACK_NONE:
                    finish();
                    break;
                case BACK_TO_VIDEO_EDIT:
                    VideoEditActivity.start(this, videoPath);
                    finish();
                    break;
                case BACK_TO_REMOVE:
                    // The numeric arguments are mode values passed unchanged to TrimVideoActivity.
                    TrimVideoActivity.launch(this, videoPath, 2, true);
                    finish();
                    break;
                case BACK_TO_TRIM:
                    TrimVideoActivity.launch(this, videoPath, 1, true);
                    finish();
                    break;
                case BACK_TO_ADD_MUSIC:
                    AddBGMusicActivity.start(this, videoPath, true);
                    finish();
                    break;
                case BACK_TO_MAGIC_GIF:
                    MagicGifActivity.start(this, videoPath);
                    finish();
                    break;
                case BACK_TO_SPEED:
                    // This case opens the speed editor without calling finish, so this screen
                    // stays in the back stack.
                    ChangeSpeedActivity.launch(this, videoPath, false);
                    break;
                default:
                    finish();
                    break;
            }
        }
    }

    @OnClick({R.id.share_app1, R.id.share_app2, R.id.share_app3, R.id.share_app_more})
    public void onShareClick(View v) {
        // Names the share target for statistics: the stored name of the slot, which is also passed
        // as the package to ShareUtils, or "click_more" for the untargeted share.
        String which = null;
        switch (v.getId()) {
            case R.id.share_app1:
                // Indexes 0 to 2 are filled only for slots that setupShareApps made clickable.
                which = shareAppNames.get(0);
                ShareUtils.shareVideoToPackage(this, which, videoPath);
                break;
            case R.id.share_app2:
                which = shareAppNames.get(1);
                ShareUtils.shareVideoToPackage(this, shareAppNames.get(1), videoPath);
                break;
            case R.id.share_app3:
                which = shareAppNames.get(2);
                ShareUtils.shareVideoToPackage(this, shareAppNames.get(2), videoPath);
                break;
            case R.id.share_app_more:
                which = "click_more";
                ShareUtils.shareVideoFile(this, videoPath, "video/*");
                break;
        }
        // Picked up in onResume when the user returns from the share target.
        sShareFinished = true;
        // reportShare buckets the duration in ms at one and ten minutes. For example, 30000 gives
        // "<=1m" and 90000 gives "1-10m".
        reportShare(which, TimeUtils.getMediaDuration(videoPath));
        StatisticsReporter.reportVideoEdit("screenrecorder", "screenrecorder", "share_2_" + which);
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onPreviewSaveEvent(ListRefreshEvent event) {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before acting, so one share is counted once and prompts the rating
        // at most once.
        if (sShareFinished) {
            sShareFinished = false;
            AppSettings.incrementValidEventCount();
            RateManager.tryShowRate("104");
        }
        // Delayed 200 ms so the slide starts after the screen is shown. It is scheduled on each
        // resume until an animation has run to its end.
        if (!slideDone) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    startSlideAnimation();
                }
            }, 200L);
        }
    }

    private void startSlideAnimation() {
        // The value runs from 1 to 0 and scales shareHeight, so the panel rises from 120 dp below
        // its resting place; at 0.5 it sits 60 dp down. The overshoot interpolator lets the value
        // briefly pass below 0, lifting the panel above its resting position before it settles.
        slideAnimator = ValueAnimator.ofFloat(1f, 0);
        slideAnimator.setInterpolator(new OvershootInterpolator());
        slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                mShareLayout.setTranslationY(shareHeight * value);
            }
        });
        slideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                slideDone = true;
            }
        });
        slideAnimator.setDuration(400);
        slideAnimator.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with the register call in onCreate so no events reach a destroyed activity.
        EventBus.getDefault().unregister(this);
        if (slideAnimator != null) {
            // Cancelling the animator and dropping its listeners stops updates to the views of a
            // destroyed activity.
            slideAnimator.cancel();
            slideAnimator.removeAllListeners();
            slideAnimator = null;
        }
        if (adHelper != null) {
            // Releases the ad helper created in onCreate.
            adHelper.release();
        }
    }

    /**
     * Editor the back button returns to, passed as a Serializable intent extra.
     */
    public enum BackTarget {
        BACK_NONE,
        BACK_TO_TRIM,
        BACK_TO_REMOVE,
        BACK_TO_ADD_MUSIC,
        BACK_TO_VIDEO_EDIT,
        BACK_TO_MAGIC_GIF,
        BACK_TO_SPEED;
    }

    /**
     * Both bounds are inclusive: exactly 60000 ms gives "<=1m" and exactly 600000 ms gives
     * "1-10m", while anything longer gives ">10m". The result is sent as which + "/" + bucket, for
     * example "click_more/1-10m".
     */
    public void reportShare(String which, long duration) {
        String durationStr = null;
        if (duration <= 60 * 1000) {
            durationStr = "<=1m";
        } else if (duration <= 60 * 1000 * 10) {
            durationStr = "1-10m";
        } else {
            durationStr = ">10m";
        }
        StatisticsReporter.reportVideoEdit("video_edit", " editshare_share", which + "/" + durationStr);
    }

    private void reportVideoCreated() {
        // Only screens launched with a duration report a creation and add the video to the loader.
        if (hasDuration()) {
            VideoFolderLoader.getInstance(AppContext.getAppContext()).addVideo(videoPath);

            String durationStr;
            // Seconds come from integer division, so 299999 ms is 299 s and lands in "1", while
            // 300000 ms lands in "2". The buckets are under 300 s "1", under 600 s "2", under 1200
            // s "3", under 2400 s "4", and 2400 s or more "5". For example, 1500000 ms is 1500 s,
            // which yields "4" and the event "video_edit_10724".
            if (durationMs / 1000 < 300) {
                durationStr = "1";
            } else if (durationMs / 1000 >= 300 && durationMs / 1000 < 600) {
                durationStr = "2";
            } else if (durationMs / 1000 >= 600 && durationMs / 1000 < 1200) {
                durationStr = "3";
            } else if (durationMs / 1000 >= 1200 && durationMs / 1000 < 2400) {
                durationStr = "4";
            } else if (durationMs / 1000 >= 2400) {
                durationStr = "5";
            } else {
                durationStr = "0";
            }
            StatisticsReporter.reportVideoEdit("screenrecorder", "screenrecorder", "video_edit_1072"+durationStr);
        }
    }
}
