/*
 * Bottom-anchored share sheet that offers up to three share targets plus a "more" button, in one
 * of two modes chosen by the constructor: sharing the app's store listing link (no path) or
 * sharing a recorded video file (with path). onCreate inflates the layout, binds the views, and
 * has ShareUtils fill parallel name and icon lists; a slot is made clickable only when an item
 * exists for it. A click goes to the text or video helper for the current mode, reports a
 * statistics event named after the chosen target, then raises a static flag on the screen picked
 * earlier through setResultTarget.
 */
package com.dravelor.recorder.ui.record;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.dravelor.recorder.R;
import com.dravelor.recorder.app.AppContext;
import com.dravelor.recorder.statistics.StatisticsReporter;
import com.dravelor.recorder.ui.main.RecordFragment;
import com.dravelor.recorder.utils.ShareUtils;
import com.dravelor.recorder.utils.TypefaceHelper;
import com.dravelor.recorder.video.VideoPreviewActivity;

import java.util.ArrayList;

public class ShareDialog extends AlertDialog {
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
	@BindView(R.id.tv_title)
	TextView mTitleView;

	private Context context;

	/**
	 * Filled together by ShareUtils; the name at index i belongs to the icon at index i, and
	 * onShareClick reads names by slot index 0 to 2.
	 */
	private ArrayList<String> shareNames = new ArrayList<>();
	private ArrayList<Drawable> shareIcons = new ArrayList<>();

	/**
	 * True only for the constructor without a video path; populateShareItems, show and
	 * onShareClick all branch on it.
	 */
	private boolean playStoreMode;
	private String videoPath;
    /**
     * Defaults to 0 when setResultTarget is never called, so RecordFragment is flagged by default.
     */
    private int resultTarget;

	public ShareDialog(Context context) {
		super(context);
		this.context = context;
		this.playStoreMode = true;
		// The window is configured here, before show, so the dialog opens anchored to the bottom
		// using the DialogBottom animation style.
		final Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.DialogBottom);
	}

	public ShareDialog(Context context, String videoPath) {
		super(context);
		this.context = context;
		this.videoPath = videoPath;
		this.playStoreMode = false;
		final Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.DialogBottom);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_share);
		// Binding has to happen before populateShareItems, which reads the bound views.
		ButterKnife.bind(this);
		populateShareItems();
	}

	private void populateShareItems() {
		if (playStoreMode) {
			ShareUtils.loadAppShareItems(context, shareIcons, shareNames);
			// In video mode the title keeps whatever text the layout gives it.
			mTitleView.setText(AppContext.getAppContext().getString(R.string.share_app));
		} else {
			ShareUtils.loadVideoShareItems(context, shareIcons, shareNames);
		}

		TypefaceHelper.apply(mTitleView);

		int size = shareIcons.size();
		// All slots are disabled first and then enabled one per loaded item; for example, with two
		// items slots 1 and 2 get icons and clicks, while slot 3 stays disabled and keeps its
		// layout icon.
		mShareApp1.setClickable(false);
		mShareApp2.setClickable(false);
		mShareApp3.setClickable(false);
		if (size > 0) {
			mShareAppIcon1.setImageDrawable(shareIcons.get(0));
			mShareApp1.setClickable(true);
		}
		if (size > 1) {
			mShareAppIcon2.setImageDrawable(shareIcons.get(1));
			mShareApp2.setClickable(true);
		}
		if (size > 2) {
			mShareAppIcon3.setImageDrawable(shareIcons.get(2));
			mShareApp3.setClickable(true);
		}
	}

	@Override
	public void show() {
		super.show();
		// Passes the shown dialog to VdsAgent after the real show.
		VdsAgent.showDialog((Dialog) this);
		if (!playStoreMode) {
			// The share page event is sent only in video mode.
			StatisticsReporter.reportEvent("screenrecorder", "screenrecorder", "page_share_video_1001");
		}
	}

	@OnClick({R.id.share_app1, R.id.share_app2, R.id.share_app3, R.id.share_app_more})
	public void onShareClick(View v) {
		// Selects the name used in the report: 0 to 2 are slot indices and 7 marks the "more"
		// button, so slot 1 simply keeps the initial 0.
		int index = 0;
		switch (v.getId()) {
			case R.id.share_app_more:
				// 分享到其他
				if (playStoreMode) {
					// The listing link is built from this app's package name each time the button
					// is clicked.
					ShareUtils.shareTextToOthers(context, "https://play.google.com/store/apps/details?id=" + context.getPackageName());
					index = 7;
				} else {
					ShareUtils.shareFileToOthers(context, videoPath, "video/*");
					index = 7;
				}
				break;
			case R.id.share_app1:
				// 分享到app1
				if (playStoreMode) {
					ShareUtils.shareTextToApp(context, shareNames.get(0), "https://play.google.com/store/apps/details?id=" + context.getPackageName());
				} else {
					ShareUtils.shareVideoToApp(context, shareNames.get(0), videoPath);
				}
				break;
			case R.id.share_app2:
				// 分享到app2
				if (playStoreMode) {
					ShareUtils.shareTextToApp(context, shareNames.get(1), "https://play.google.com/store/apps/details?id=" + context.getPackageName());
					index = 1;
				} else {
					ShareUtils.shareVideoToApp(context, shareNames.get(1), videoPath);
					index = 1;
				}
				break;
			case R.id.share_app3:
				// 分享到app3
				if (playStoreMode) {
					ShareUtils.shareTextToApp(context, shareNames.get(2), "https://play.google.com/store/apps/details?id=" + context.getPackageName());
					index = 2;
				} else {
					ShareUtils.shareVideoToApp(context, shareNames.get(2), videoPath);
					index = 2;
				}
				break;
			default:
				break;
		}

		// For example, tapping the third slot sets index 2 and reports "share_2_" plus
		// shareNames.get(2), while "more" reports "share_2_click_more"; the result target is
		// applied after every handled click.
		StatisticsReporter.reportEvent("screenrecorder", "screenrecorder", "share_2_" + (index < 7 ? shareNames.get(index) : "click_more"));
		applyResultTarget();
	}

	/**
	 * Only read when a click is handled, so it must be set before the user taps an item.
	 */
	public void setResultTarget(int target){
        resultTarget = target;
    }

	/**
	 * Sets a public static flag on the screen chosen by resultTarget: 0 for RecordFragment, 1 for
	 * VideoPreviewActivity, and any other value sets nothing.
	 */
	private void applyResultTarget(){
	    switch (resultTarget){
            case 0:
                RecordFragment.needsRefresh = true;
                break;
            case 1:
                VideoPreviewActivity.returnFromShare = true;
                break;
        }
    }
}
