/*
 * Keeps one overlay window's position in a single WindowManager.LayoutParams and adds or moves the
 * window with it. place() adds the view, or updates it if it is already shown. move() only stores
 * the position for a view that is off screen, so a later place() opens it there. attach/detach and
 * getCurrentX/getCurrentY are aliases.
 */
package com.dravelor.recorder.floatmenu;

import android.content.Context;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.dravelor.recorder.RecordApplication;
import com.dravelor.recorder.utils.ViewWindowHelper;

/**
 * Places one overlay window (a float ball) on the screen and moves it. Coordinates are the
 * window's top-left corner in screen pixels.
 */
public class BallPositioner {
    /**
     * A single LayoutParams serves both addView and updateViewLayout for this window. Every
     * position change therefore writes here first and is then pushed to the window manager.
     */
    private final WindowManager.LayoutParams layoutParams;
    /**
     * Fetched from the application the first time update() needs it. Creating the positioner does
     * not touch the window service.
     */
    private WindowManager windowManager;

    /**
     * @param x         initial left edge
     * @param y         initial top edge
     * @param focusable whether the window may take key focus; the balls pass false
     */
    public BallPositioner(int x, int y, boolean focusable) {
        // FLAG_NOT_TOUCH_MODAL lets touches outside the ball reach the windows behind it.
        // FLAG_LAYOUT_NO_LIMITS lets the window sit partly off screen. FLAG_NOT_FOCUSABLE, added
        // when focusable is false, keeps key input away from it.
        layoutParams = ViewWindowHelper.overlayParams(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | (focusable ? 0 : WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE), Gravity.START | Gravity.TOP);
        layoutParams.x = x;
        layoutParams.y = y;
    }

    /** The same as place. */
    public void attach(View view, int x, int y) {
        place(view, x, y);
    }

    /** Adds the view as an overlay window at (x, y). */
    public void place(View view, int x, int y) {
        // The position is stored before the add or update, so the window appears at (x, y) right
        // away.
        layoutParams.x = x;
        layoutParams.y = y;
        // An attached view is only relaid out. Adding it again would make a second add of the same
        // view.
        if (ViewWindowHelper.hasView(view)) {
            update(view);
        } else {
            ViewWindowHelper.addView(view, layoutParams);
        }
    }

    /** Moves the window to (x, y); a view that is not on screen only keeps the position. */
    public void move(View view, int x, int y) {
        layoutParams.x = x;
        layoutParams.y = y;
        if (ViewWindowHelper.hasView(view)) {
            update(view);
        }
    }

    public void remove(View view) {
        ViewWindowHelper.removeView(view);
    }

    public void detach(View view) {
        remove(view);
    }

    public int getX() {
        return layoutParams.x;
    }

    public int getCurrentX() {
        return getX();
    }

    public int getY() {
        return layoutParams.y;
    }

    public int getCurrentY() {
        return getY();
    }

    /** A copy of the current position, free for the caller to change. */
    public Point getPosition() {
        return new Point(layoutParams.x, layoutParams.y);
    }

    /**
     * Pushes the shared layoutParams to the window.
     */
    private void update(View view) {
        if (windowManager == null) {
            windowManager = (WindowManager) RecordApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
        }
        try {
            windowManager.updateViewLayout(view, layoutParams);
        } catch (IllegalArgumentException e) {
            // The view was taken off the screen meanwhile.
        }
    }
}
