/*
 * A single floating screenshot button, created lazily on the first show() and kept in a static
 * instance. showing tracks whether the button is attached as a window, and hideMenu()/showMenu()
 * act only while it is. That lets the button disappear during a capture without losing its window
 * or position. Drags and taps are handled by the listener from ViewWindowHelper.dragListener,
 * which receives the same layoutParams the window is added with.
 */
package com.dravelor.recorder.floatmenu;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.dravelor.recorder.RecordApplication;
import com.dravelor.recorder.ui.screenShots.ScreenShotRecorder;
import com.dravelor.recorder.utils.DensityUtil;
import com.dravelor.recorder.utils.ViewWindowHelper;

/**
 * The floating screenshot button: a small overlay that takes a screenshot when tapped and can be
 * dragged along the screen. show()/hide() put it on and take it off the screen; hideMenu() and
 * showMenu() only make it invisible for a moment (while a screenshot is taken).
 */
public class DrawMenu {
    /**
     * Created on the first getInstance() call and never cleared, so every caller shares one
     * button.
     */
    private static DrawMenu instance;

    private ImageView button;
    private WindowManager.LayoutParams layoutParams;
    /**
     * Set from ViewWindowHelper.hasView after an add, not assumed. If the add does not attach the
     * view, it stays false and hideMenu/showMenu do nothing.
     */
    private boolean showing;

    public static DrawMenu getInstance() {
        if (instance == null) {
            instance = new DrawMenu();
        }
        return instance;
    }

    public boolean isShowing() {
        return showing;
    }

    public void setShowing(boolean show) {
        if (show) {
            show();
        } else {
            hide();
        }
    }

    public void show() {
        if (button == null) {
            createView();
        }
        // Visibility is reset first, because a hideMenu() before a hide() would otherwise bring
        // the button back invisible.
        button.setVisibility(View.VISIBLE);
        if (!ViewWindowHelper.hasView(button)) {
            ViewWindowHelper.addView(button, layoutParams);
        }
        showing = ViewWindowHelper.hasView(button);
    }

    public void hide() {
        if (button != null && ViewWindowHelper.hasView(button)) {
            ViewWindowHelper.removeView(button);
        }
        // Cleared even when the button was never created, so hide() before show() is harmless.
        showing = false;
    }

    public void hideMenu() {
        // Only the view's visibility changes; the window and its position stay in place for
        // showMenu().
        if (button != null && showing) {
            button.setVisibility(View.INVISIBLE);
        }
    }

    public void showMenu() {
        if (button != null && showing) {
            button.setVisibility(View.VISIBLE);
        }
    }

    private void createView() {
        Context context = RecordApplication.getInstance();
        // The window is a 44dp square, converted to pixels for LayoutParams.
        int size = DensityUtil.dpToPx(44f);
        button = new ImageView(context);
        button.setImageResource(android.R.drawable.ic_menu_camera);
        button.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        button.setAlpha(0.8f);

        layoutParams = ViewWindowHelper.overlayParams(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, Gravity.START | Gravity.TOP);
        layoutParams.width = size;
        layoutParams.height = size;
        layoutParams.x = 0;
        // The button starts at the left edge, one third down the screen. For example, a screen
        // height of 2400 px gives y = 800.
        layoutParams.y = DensityUtil.getScreenHeight() / 3;

        // The listener receives the button and this same layoutParams object. The Runnable it is
        // given starts a capture through ScreenShotRecorder.getInstance().startCapture().
        button.setOnTouchListener(ViewWindowHelper.dragListener(button, layoutParams, new Runnable() {
            @Override
            public void run() {
                ScreenShotRecorder.getInstance().startCapture();
            }
        }));
    }
}
