/*
 * Stand-in for ImmersionBar (com.gyf.barlibrary, not served by the registries here): the chain the
 * app calls, with(activity).transparentStatusBar().statusBarDarkFont(dark).init() and
 * with(activity).destroy(), on the framework Window API (Android 5.0+; dark status bar icons from
 * Android 6.0).
 */
package com.gyf.barlibrary;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.util.HashMap;
import java.util.Map;

public class ImmersionBar {
    private static final Map<Activity, ImmersionBar> BARS = new HashMap<>();

    private final Activity activity;
    private boolean transparentStatusBar;
    private boolean darkFont;

    private ImmersionBar(Activity activity) {
        this.activity = activity;
    }

    /** The bar settings of this activity (one instance per activity until destroy()). */
    public static ImmersionBar with(Activity activity) {
        synchronized (BARS) {
            ImmersionBar bar = BARS.get(activity);
            if (bar == null) {
                bar = new ImmersionBar(activity);
                BARS.put(activity, bar);
            }
            return bar;
        }
    }

    /** Content runs under a fully transparent status bar. */
    public ImmersionBar transparentStatusBar() {
        transparentStatusBar = true;
        return this;
    }

    /** Dark (true) or light status bar icons and text. */
    public ImmersionBar statusBarDarkFont(boolean darkFont) {
        this.darkFont = darkFont;
        return this;
    }

    /** Applies the settings to the activity's window. */
    public void init() {
        if (Build.VERSION.SDK_INT < 21) {
            return;
        }
        Window window = activity.getWindow();
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (transparentStatusBar) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        }
        // Below Android 6.0 the dark-font setting is ignored, unlike ImmersionBar, which also
        // applies it through vendor-specific calls on some devices.
        if (Build.VERSION.SDK_INT >= 23) {
            if (darkFont) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
        }
        decor.setSystemUiVisibility(flags);
    }

    /** Forgets this activity's settings; call from onDestroy. */
    public void destroy() {
        synchronized (BARS) {
            BARS.remove(activity);
        }
    }
}
