/*
 * Detects the soft keyboard opening and closing by measuring the activity window's visible display
 * frame on every global layout pass. attach builds a watcher on the decor view and then sets its
 * listener. Each pass compares the new height with the last recorded one and reports a drop of
 * more than 200 pixels as shown and a rise of more than 200 as hidden, passing the difference.
 */
package com.dravelor.recorder.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * <p>
 * UI 布局辅助类:
 * 允许您跟踪键盘事件，并在键盘出现或消失时获得信息。
 * </p>
 */
public class KeyboardWatcher
{
    public interface KeyboardListener
    {
        void onKeyboardShown(int keyboardHeight);

        void onKeyboardHidden(int keyboardHeight);
    }

    private View decorView;
    private KeyboardListener listener;
    /**
     * Zero until the first layout pass stores a baseline. Changes of 200 pixels or less do not
     * move it, so small shifts add up until one crosses 200.
     */
    int lastWindowHeight;

    public KeyboardWatcher(Activity activityRoot)
    {
        this.decorView = activityRoot.getWindow().getDecorView();
        this.decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                Rect r = new Rect();
                decorView.getWindowVisibleDisplayFrame(r);
                int windowHeight = r.height();
                if (lastWindowHeight == 0)
                {
                    lastWindowHeight = windowHeight;
                }
                else if (lastWindowHeight != windowHeight)
                {
                    // E.g. 1800 then 1100 gives onKeyboardShown(700); a later 1800 gives
                    // onKeyboardHidden(700).
                    if ((lastWindowHeight - windowHeight) > 200)
                    {
                        if (listener != null)
                        {
                            listener.onKeyboardShown(lastWindowHeight - windowHeight);
                        }
                        lastWindowHeight = windowHeight;
                    }
                    else if ((windowHeight - lastWindowHeight) > 200)
                    {
                        if (listener != null)
                        {
                            listener.onKeyboardHidden(windowHeight - lastWindowHeight);
                        }
                        lastWindowHeight = windowHeight;
                    }
                }
            }
        });
    }

    private void setListener(KeyboardListener listener)
    {
        this.listener = listener;
    }

    public static void attach(Activity activityRoot, KeyboardListener listener)
    {
        KeyboardWatcher keyboardWatcher = new KeyboardWatcher(activityRoot);
        keyboardWatcher.setListener(listener);
    }
}
