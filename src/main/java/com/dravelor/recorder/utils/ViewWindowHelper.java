/*
 * Adds, moves and removes floating overlay views through the application's WindowManager and
 * records which views it has added. overlayParams builds the window parameters. dragListener moves
 * a window by changing that same params object. addView, updateView and removeView apply the
 * parameters and keep a static list that hasView reads. All state is static and shared by every
 * caller.
 */
package com.dravelor.recorder.utils;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.dravelor.recorder.RecordApplication;

import java.util.ArrayList;
import java.util.List;

public class ViewWindowHelper {
    /**
     * Fetched from the application instance on first use and reused after that.
     */
    private static WindowManager windowManager;
    /**
     * Views this helper has put on screen; hasView answers from this list alone.
     */
    private static List<View> addedViews = new ArrayList<>();
    private static WindowManager getWindowManager() {
        if (windowManager == null) {
            windowManager = (WindowManager) RecordApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
        }
        return windowManager;
    }

    /**
     * Window parameters for an overlay of the type this Android version allows, wrap_content sized.
     */
    public static WindowManager.LayoutParams overlayParams(int flags, int gravity) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // Window type by version: O and later use TYPE_APPLICATION_OVERLAY, KitKat through N use
        // TYPE_TOAST, and every other version uses TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
            params.type = WindowManager.LayoutParams.TYPE_TOAST;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        params.format = PixelFormat.RGBA_8888;
        params.flags = flags;
        params.gravity = gravity;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        return params;
    }

    /**
     * Moves the overlay window of view with the finger. A touch that never goes past the touch
     * slop is a tap and runs onTap.
     */
    public static View.OnTouchListener dragListener(final View view, final WindowManager.LayoutParams params,
                                                    final Runnable onTap) {
        // The slop is read once when the listener is created, from the view's context.
        final int touchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
        return new View.OnTouchListener() {
            // Raw screen position of the press and window position at that moment; each move is
            // applied relative to these, not to the previous move.
            private float downX, downY;
            private int startX, startY;
            private boolean dragging;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getRawX();
                        downY = event.getRawY();
                        startX = params.x;
                        startY = params.y;
                        dragging = false;
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        float dx = event.getRawX() - downX;
                        float dy = event.getRawY() - downY;
                        // Once either axis goes past the slop, dragging stays true until the next
                        // press, so later small moves still follow the finger. With slop 8 and
                        // startX 100, dx 5 leaves the window in place and dx 12 sets x to 112.
                        if (dragging || Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
                            dragging = true;
                            params.x = (int) (startX + dx);
                            params.y = (int) (startY + dy);
                            try {
                                // The params object passed in is changed in place, so the caller's
                                // object holds the new position afterwards.
                                getWindowManager().updateViewLayout(view, params);
                            } catch (IllegalArgumentException e) {
                                // Taken off the screen meanwhile.
                            }
                        }
                        return true;
                    case MotionEvent.ACTION_UP:
                        if (!dragging) {
                            // onTap runs on release only if the touch never became a drag, so it
                            // must not be null.
                            onTap.run();
                        }
                        return true;
                }
                // Other actions, such as a cancel, return false and leave the dragging flag as it
                // was.
                return false;
            }
        };
    }

    public static void addView(View view, WindowManager.LayoutParams params) {
        // A view that already has a parent is skipped, so the same view is not added twice. It is
        // recorded only if the window manager accepts it.
        if (view != null && view.getParent() == null) {
            try {
                getWindowManager().addView(view, params);
                addedViews.add(view);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void updateView(View view, WindowManager.LayoutParams params) {
        if (view != null) {
            try {
                getWindowManager().updateViewLayout(view, params);
                // After a successful update the list holds only this view, so hasView returns
                // false for any other view added earlier.
                addedViews.clear();
                addedViews.add(view);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void removeView(View view) {
        if (view != null) {
            try {
                getWindowManager().removeView(view);
                // The view leaves the list only when the window manager removes it without error;
                // if removal fails, it stays listed.
                addedViews.remove(view);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    public static boolean hasView(View view) {
        return view == null ? false : addedViews.contains(view);
    }
}
