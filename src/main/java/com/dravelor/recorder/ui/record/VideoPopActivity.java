/*
 * A dialog-like activity for one saved video, whose path and game flag arrive as intent extras
 * from start. onCreate builds the views in code, sizes the window and binds the fields with
 * ButterKnife. It then loads a thumbnail of the video, registers for FinishEvent and reports a
 * show event. Taps are sorted by view id in onViewClicked: play and edit open other screens and
 * close the popup, delete leaves it open, and share toggles FourShareView, whose callbacks share
 * the file. Static flags let other code know that a popup was started or shown.
 */
package com.dravelor.recorder.ui.record;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dravelor.recorder.R;
import com.dravelor.recorder.event.FinishEvent;
import com.dravelor.recorder.statistics.StatisticsReporter;
import com.dravelor.recorder.utils.DensityUtil;
import com.dravelor.recorder.utils.ShareUtils;
import com.dravelor.recorder.utils.TypefaceHelper;
import com.dravelor.recorder.ui.dialog.DeleteDialogActivity;
import com.dravelor.recorder.video.VideoEditActivity;
import com.dravelor.recorder.video.VideoPreviewActivity;
import com.dravelor.recorder.widget.FourShareView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * The popup shown when a recording has been saved: a preview of the new video with play, edit,
 * delete and share.
 */
public class VideoPopActivity extends Activity implements FourShareView.ShareListener {
    /**
     * Intent extra keys written by start and read in onCreate.
     */
    private static final String EXTRA_PATH = "extra_video_path";
    private static final String EXTRA_GAME = "extra_is_game";

    /** Set when the popup opens; RecordService then puts the new video into the "new" list. */
    public static boolean addToNewVideos = false;
    /** Where the stop came from: 1 = float ball, 2 = notification, 3 = video list. */
    public static int source = 0;
    /** True once the popup has been on screen; the rate popup clears it. */
    public static boolean resumed = false;

    /**
     * Set by ButterKnife.bind in onCreate; null before that.
     */
    TextView mSuccessText;
    ImageView btnClose;
    ImageView previewBanner;
    ImageView btnEdit;
    ImageView btnDelete;
    ImageView btnShare;
    ImageView btnStart;
    RelativeLayout videoPreviewContainer;
    LinearLayout videoPopRootView;
    FourShareView mFourShareView;
    TextView mTvEditTips;

    private Unbinder unbinder;
    private String videoPath;
    private boolean isGame;

    public static void start(Context context, String path, boolean isGame) {
        // Set before the intent goes out, so the flag is already true when the popup is created.
        addToNewVideos = true;
        Intent intent = new Intent(context, VideoPopActivity.class);
        intent.putExtra(EXTRA_PATH, path);
        intent.putExtra(EXTRA_GAME, isGame);
        // NEW_TASK lets this be started from a context that is not an activity, such as a service.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        videoPath = getIntent().getStringExtra(EXTRA_PATH);
        isGame = getIntent().getBooleanExtra(EXTRA_GAME, false);
        // With no path the popup closes before registering or binding, which is why onDestroy
        // checks both before undoing them.
        if (TextUtils.isEmpty(videoPath)) {
            finish();
            return;
        }
        // Must come before setContentView, which fixes the window's features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(buildContent());
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The window keeps no background of its own, so the white root shows as a card 90% of the
        // screen wide and as tall as its content.
        window.setLayout((int) (DensityUtil.getScreenWidth() * 0.9f), ViewGroup.LayoutParams.WRAP_CONTENT);
        // Binds after setContentView, when the views with the expected ids exist.
        unbinder = ButterKnife.bind(this);

        TypefaceHelper.applyBold(mSuccessText);
        TypefaceHelper.applyDefault(mTvEditTips);
        mFourShareView.setShareClickListener(this);
        // The share panel starts hidden; the share button toggles it.
        mFourShareView.setVisibility(View.GONE);
        // Glide loads a frame of the video file as the preview.
        Glide.with(this).load(Uri.fromFile(new File(videoPath))).into(previewBanner);

        EventBus.getDefault().register(this);
        // The event name joins the static source and the game flag: source 2 for a game gives
        // video_pop_show_2_game.
        StatisticsReporter.reportVideoEdit("screenrecorder", "screenrecorder",
                "video_pop_show_" + source + (isGame ? "_game" : ""));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set on every resume, not just the first.
        resumed = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    /**
     * Routes a tap by the id of the view. Close, play and edit all finish the popup, and play can
     * come from the banner, the play icon or the row around it.
     */
    void onViewClicked(View view) {
        int id = view.getId();
        if (id == R.id.btn_close) {
            finish();
        } else if (id == R.id.preview_banner || id == R.id.btn_start || id == R.id.rl_video_pop_start) {
            VideoPreviewActivity.start(this, videoPath);
            finish();
        } else if (id == R.id.btn_edit) {
            VideoEditActivity.start(this, videoPath);
            finish();
        } else if (id == R.id.btn_delete) {
            // The delete dialog posts FinishEvent once the video is gone, which closes this popup.
            DeleteDialogActivity.startForRecord(this, videoPath, true);
        } else if (id == R.id.btn_share) {
            // Each share tap flips the panel between shown and gone.
            mFourShareView.setVisibility(mFourShareView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onPlatformShare(String packageName) {
        // A platform picked in the panel gets the video through its package name.
        ShareUtils.shareVideoToPackage(this, packageName, videoPath);
    }

    @Override
    public void onShareViewClosed() {
        ShareUtils.shareVideoFile(this, videoPath, "video/*");
    }

    /**
     * Delivered on the main thread, where finish is called.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFinishEvent(FinishEvent event) {
        finish();
    }

    /** The popup's views, with the ids the view binding looks up. */
    private View buildContent() {
        // The ids set here must match what the binding and onViewClicked look for; sizes are
        // converted from dp, 16 for padding and 40 for icons.
        int pad = DensityUtil.dpToPx(16f);
        int icon = DensityUtil.dpToPx(40f);

        LinearLayout root = new LinearLayout(this);
        root.setId(R.id.video_pop_root_view);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(pad, pad, pad, pad);

        RelativeLayout header = new RelativeLayout(this);
        TextView success = new TextView(this);
        success.setId(R.id.tv_success);
        success.setText(R.string.video_saved);
        success.setTextColor(Color.BLACK);
        success.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        RelativeLayout.LayoutParams successParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        successParams.addRule(RelativeLayout.CENTER_VERTICAL);
        header.addView(success, successParams);
        ImageView close = iconView(R.id.btn_close, android.R.drawable.ic_menu_close_clear_cancel);
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(icon, icon);
        // The close icon sits at the right of the header, with the title centred vertically at its
        // left.
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        header.addView(close, closeParams);
        root.addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        RelativeLayout container = new RelativeLayout(this);
        container.setId(R.id.video_preview_container);
        // A 180 dp black frame: the thumbnail is cropped to fill it and the play row sits at its
        // centre.
        container.setBackgroundColor(Color.BLACK);
        ImageView banner = new ImageView(this);
        banner.setId(R.id.preview_banner);
        banner.setScaleType(ImageView.ScaleType.CENTER_CROP);
        container.addView(banner, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        RelativeLayout startRow = new RelativeLayout(this);
        startRow.setId(R.id.rl_video_pop_start);
        startRow.addView(iconView(R.id.btn_start, R.drawable.ic_video_play), new RelativeLayout.LayoutParams(icon, icon));
        RelativeLayout.LayoutParams startParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        startParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        container.addView(startRow, startParams);
        LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(180f));
        containerParams.topMargin = pad / 2;
        root.addView(container, containerParams);

        LinearLayout actions = new LinearLayout(this);
        actions.setOrientation(LinearLayout.HORIZONTAL);
        actions.setGravity(Gravity.CENTER_VERTICAL);
        actions.addView(iconView(R.id.btn_edit, R.drawable.edit), new LinearLayout.LayoutParams(icon, icon));
        TextView editTips = new TextView(this);
        editTips.setId(R.id.tv_edit_tips);
        editTips.setText(R.string.video_edit);
        editTips.setTextColor(Color.DKGRAY);
        // The tip text takes all spare width, pushing delete and share to the far end of the row.
        actions.addView(editTips, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        actions.addView(iconView(R.id.btn_delete, android.R.drawable.ic_menu_delete), new LinearLayout.LayoutParams(icon, icon));
        actions.addView(iconView(R.id.btn_share, android.R.drawable.ic_menu_share), new LinearLayout.LayoutParams(icon, icon));
        LinearLayout.LayoutParams actionsParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        actionsParams.topMargin = pad / 2;
        root.addView(actions, actionsParams);

        // The share panel goes last, below the actions.
        FourShareView share = new FourShareView(this);
        share.setId(R.id.fourShareView);
        root.addView(share, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    /**
     * An icon button with the given id, its image scaled down to fit without cropping.
     */
    private ImageView iconView(int id, int drawable) {
        ImageView view = new ImageView(this);
        view.setId(id);
        view.setImageResource(drawable);
        view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        return view;
    }
}
