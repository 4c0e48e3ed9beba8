package com.dravelor.recorder.floatmenu;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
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
    private static DrawMenu instance;

    private ImageView button;
    private WindowManager.LayoutParams layoutParams;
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
        button.setVisibility(View.VISIBLE);
        if (!ViewWindowHelper.hasView(button)) {
            ViewWindowHelper.addView2(button, layoutParams);
        }
        showing = ViewWindowHelper.hasView(button);
    }

    public void hide() {
        if (button != null && ViewWindowHelper.hasView(button)) {
            ViewWindowHelper.removeView2(button);
        }
        showing = false;
    }

    public void hideMenu() {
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
        int size = DensityUtil.dpToPx(44f);
        button = new ImageView(context);
        button.setImageResource(android.R.drawable.ic_menu_camera);
        button.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        button.setAlpha(0.8f);

        layoutParams = ViewWindowHelper.overlayParams(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, Gravity.START | Gravity.TOP);
        layoutParams.width = size;
        layoutParams.height = size;
        layoutParams.x = 0;
        layoutParams.y = DensityUtil.getScreenHeight() / 3;

        final int touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        button.setOnTouchListener(new View.OnTouchListener() {
            private float downX, downY;
            private int startX, startY;
            private boolean dragging;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getRawX();
                        downY = event.getRawY();
                        startX = layoutParams.x;
                        startY = layoutParams.y;
                        dragging = false;
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        float dx = event.getRawX() - downX;
                        float dy = event.getRawY() - downY;
                        if (dragging || Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
                            dragging = true;
                            layoutParams.x = (int) (startX + dx);
                            layoutParams.y = (int) (startY + dy);
                            updateLayout();
                        }
                        return true;
                    case MotionEvent.ACTION_UP:
                        if (!dragging) {
                            ScreenShotRecorder.getInstance().startCapture();
                        }
                        return true;
                }
                return false;
            }
        });
    }

    private void updateLayout() {
        WindowManager windowManager = (WindowManager) RecordApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
        try {
            windowManager.updateViewLayout(button, layoutParams);
        } catch (IllegalArgumentException e) {
            // Taken off the screen meanwhile.
        }
    }
}
