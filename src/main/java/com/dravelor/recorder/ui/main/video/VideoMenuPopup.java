/*
 * Shows a small action menu for one video, offering move, rename, delete and edit, placed at the
 * right screen edge beside the tapped item. The constructor measures the layout to learn the
 * popup's size. showAtAnchor then uses that size with the anchor's screen y to place the menu
 * above or below. Move and rename hand the request to the listener; delete opens a confirmation
 * activity; edit starts the editor from the host activity. Each action closes the menu.
 */
package com.dravelor.recorder.ui.main.video;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dravelor.recorder.R;
import com.dravelor.recorder.app.AppContext;
import com.dravelor.recorder.bean.VideoInfo;
import com.dravelor.recorder.utils.DensityUtil;
import com.dravelor.recorder.statistics.StatisticsReporter;
import com.dravelor.recorder.ui.dialog.DeleteDialogActivity;
import com.dravelor.recorder.ui.main.MainActivity;
import com.dravelor.recorder.utils.ScreenUtil;
import com.dravelor.recorder.video.VideoEditActivity;

public class VideoMenuPopup extends PopupWindow {
    private String videoPath;
    private Activity activity;
    private String videoName;
    private int position;
    private int[] anchorLocation;
    private VideoActionListener listener;
    private boolean shouldDismiss = true;
    private int popupWidth;
    private int popupHeight;
    private View renameView;
    private View moveView;
    private View deleteView;
    private final View editView;
    private VideoInfo videoInfo;

    /**
     * The context is cast to Activity, and the edit action casts it further to MainActivity, so
     * the menu must be created from that activity. anchorLocation holds screen x and y; only y is
     * read.
     */
    public VideoMenuPopup(Context context, int[] anchorLocation, String videoPath, String videoName, int position,
                          VideoInfo videoInfo, VideoActionListener listener) {
        this.activity = (Activity) context;
        this.videoPath = videoPath;
        this.videoName = videoName;
        this.position = position;
        this.anchorLocation = anchorLocation;
        this.videoInfo = videoInfo;
        this.listener = listener;
        View view = LayoutInflater.from(context).inflate(R.layout.window_video_setting, null);
        // Measuring with an exact 136dp width and an unspecified height yields the layout's
        // natural height before anything is shown.
        view.measure(View.MeasureSpec.makeMeasureSpec(DensityUtil.dpToPx(136.0F), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        popupWidth = view.getMeasuredWidth();
        popupHeight = view.getMeasuredHeight();
        // If measuring gives zero, 136dp by 164dp is used instead.
        popupWidth = popupWidth == 0 ? DensityUtil.dpToPx(136.0F) : popupWidth;
        popupHeight = popupHeight == 0 ? DensityUtil.dpToPx(164.0F) : popupHeight;
        moveView = view.findViewById(R.id.tv_move);
        renameView = view.findViewById(R.id.tv_rename);
        editView = view.findViewById(R.id.tv_edit);
        deleteView = view.findViewById(R.id.tv_delete);
        setWidth(popupWidth);
        setHeight(popupHeight);
        setContentView(view);
        setFocusable(true);
        setOutsideTouchable(true);
        update();
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setAnimationStyle(R.style.popwin_anim_style_up);
        moveView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // With an empty path, move does nothing and the menu stays open, but the statistic
                // is still reported. Rename below follows the same rule.
                if (!TextUtils.isEmpty(videoPath)) {
                    listener.onVideoMove(videoPath, videoInfo);
                    shouldDismiss = false;
                    dismiss();
                }
                StatisticsReporter.reportVideoEdit("screenrecorder", "screenrecorder", "page_videolist_107_2");
            }
        });
        renameView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (!TextUtils.isEmpty(videoPath)) {
                    listener.onVideoRename(videoPath, videoName, position);
                    shouldDismiss = false;
                    dismiss();
                }
                StatisticsReporter.reportVideoEdit("screenrecorder", "screenrecorder", "page_videolist_108_2");
            }
        });
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Delete has no path check; the confirmation activity is started from the
                // application context with the path and list position.
                DeleteDialogActivity.startForVideo(AppContext.getAppContext(), videoPath, position, false);
                dismiss();
                StatisticsReporter.reportVideoEdit("screenrecorder", "screenrecorder", "page_videolist_106_2");
            }
        });
        editView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                VideoEditActivity.start((MainActivity) activity, videoPath);
                StatisticsReporter.reportVideoEdit("screenrecorder", "screenrecorder", "page_videolist_104_2");
                dismiss();
            }
        });

        // Outside touches are on, so no event is forwarded by hand and false is returned. The
        // popup's normal handling then applies, which closes it on a touch outside.
        setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (!VideoMenuPopup.this.isOutsideTouchable()) {
                    View contentView = VideoMenuPopup.this.getContentView();
                    if (contentView != null) contentView.dispatchTouchEvent(event);
                }
                return VideoMenuPopup.this.isFocusable() && !VideoMenuPopup.this.isOutsideTouchable();
            }
        });
    }

    public void show(View anchor) {
        showAtAnchor(anchor);
    }

    public void showAtAnchor(View anchor) {
        try {
            // Toggles: a call made while the menu is showing closes it; any exception from showing
            // is caught and printed.
            if (!isShowing()) {
                int h = ScreenUtil.getScreenHeight(activity);
                int w = DensityUtil.getScreenWidth();
                // The status bar height is taken as a fixed 24dp, not read from the system.
                int statusBarHeight = DensityUtil.dpToPx(24.0F);
                int marginRight = DensityUtil.dpToPx(20.0F);
                int topMargin = DensityUtil.dpToPx(15.0F);
                // The menu goes above the anchor when it would pass the screen bottom or when
                // there is room above it, and below otherwise. Take a 2000px screen, 400px popup,
                // 72px status bar and 45px top margin. At y 1800, 1800 plus 400 exceeds 2000, so
                // top = 72 + 1400 + 45 = 1517. At y 900 it fits, but 900 > 472, so top = 617. At y
                // 300, top = 300 - 45 = 255.
                if (this.anchorLocation[1] + popupHeight > h) {
                    setAnimationStyle(R.style.popwin_anim_style_up);
                    // x keeps the menu 20dp from the right edge: with a 1080px screen, a 408px
                    // popup and a 60px margin, x = 612.
                    int x = w - popupWidth - marginRight;
                    int y = statusBarHeight + (this.anchorLocation[1] - popupHeight) + topMargin;
                    showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
                    VdsAgent.showAtLocation(this, anchor, Gravity.NO_GRAVITY, x, y);
                } else {
                    if (this.anchorLocation[1] > statusBarHeight + popupHeight) {
                        setAnimationStyle(R.style.popwin_anim_style_up);
                        int x = w - popupWidth - marginRight;
                        int y = statusBarHeight + (this.anchorLocation[1] - popupHeight) + topMargin;
                        showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
                        VdsAgent.showAtLocation(this, anchor, Gravity.NO_GRAVITY, x, y);
                    } else {
                        setAnimationStyle(R.style.popwin_anim_style_down);
                        int x = w - popupWidth - marginRight;
                        int y = anchorLocation[1] - topMargin;
                        showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
                        VdsAgent.showAtLocation(this, anchor, Gravity.NO_GRAVITY, x, y);
                    }
                }
            } else {
                dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
