/*
 * A process-wide singleton holds the current theme index and the application context that
 * getStyleId captures. Views call getStyleId while inflating, then getCurrentStyle to turn the
 * array into one style, and register so that setCurrentTheme can tell them of changes. Listeners
 * are held weakly, so a listener must be kept alive elsewhere or it is silently dropped.
 */
package com.dravelor.recorder.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Switches the app between themes at run time. A themable view names, with its "styleId"
 * attribute, an array resource holding one style per theme; getCurrentStyle picks the style of
 * the current theme from it, and registered views hear of every theme change.
 */
public class ThemeManager {

    /**
     * The namespace of app-defined attributes in layout XML, where "styleId" is looked up.
     */
    private static final String APP_NAMESPACE = "http://schemas.android.com/apk/res-auto";

    public interface ThemeListener {
        void onThemeChanged(ThemeChangeEvent event);
    }

    public static class ThemeChangeEvent {
        public final int theme;

        public ThemeChangeEvent(int theme) {
            this.theme = theme;
        }
    }

    private static ThemeManager instance;

    private Context context;
    private int currentTheme;
    private final List<WeakReference<ThemeListener>> listeners = new ArrayList<>();

    public static synchronized ThemeManager getInstance() {
        if (instance == null) {
            instance = new ThemeManager();
        }
        return instance;
    }

    /**
     * The array resource named by the view's "styleId" attribute, or 0 when it has none.
     */
    public static int getStyleId(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // This is the only place the context is set, so getCurrentStyle returns 0 until some view
        // has called this.
        getInstance().context = context.getApplicationContext();
        if (attrs == null) {
            return 0;
        }
        return attrs.getAttributeResourceValue(APP_NAMESPACE, "styleId", 0);
    }

    public int getCurrentTheme() {
        return currentTheme;
    }

    /**
     * The style of the current theme in the given array of styles (0 when there is none).
     */
    public int getCurrentStyle(int styleId) {
        if (styleId == 0 || context == null) {
            return 0;
        }
        TypedArray styles = context.getResources().obtainTypedArray(styleId);
        try {
            if (styles.length() == 0) {
                return 0;
            }
            // A theme past the end of the array takes the last entry: theme 3 on a two-style array
            // reads index 1. An entry that is not a resource gives 0.
            return styles.getResourceId(Math.min(currentTheme, styles.length() - 1), 0);
        } finally {
            // The TypedArray is recycled on every path, the early return included.
            styles.recycle();
        }
    }

    public void setCurrentTheme(int theme) {
        // Setting the same theme again notifies nobody.
        if (currentTheme == theme) {
            return;
        }
        currentTheme = theme;
        ThemeChangeEvent event = new ThemeChangeEvent(theme);
        // Listeners are called from a fresh copy of the live list, so one may register or
        // unregister during the call without upsetting the loop. Calls run on the caller's thread.
        for (ThemeListener listener : liveListeners()) {
            listener.onThemeChanged(event);
        }
    }

    public void register(ThemeListener listener) {
        // Registering the same listener twice keeps one entry, and entries of collected listeners
        // are pruned along the way.
        for (ThemeListener l : liveListeners()) {
            if (l == listener) {
                return;
            }
        }
        listeners.add(new WeakReference<>(listener));
    }

    public void unregister(ThemeListener listener) {
        Iterator<WeakReference<ThemeListener>> it = listeners.iterator();
        while (it.hasNext()) {
            ThemeListener l = it.next().get();
            // Removes every entry for this listener and also any cleared reference.
            if (l == null || l == listener) {
                it.remove();
            }
        }
    }

    private List<ThemeListener> liveListeners() {
        List<ThemeListener> live = new ArrayList<>();
        Iterator<WeakReference<ThemeListener>> it = listeners.iterator();
        while (it.hasNext()) {
            ThemeListener l = it.next().get();
            if (l == null) {
                it.remove();
            } else {
                live.add(l);
            }
        }
        return live;
    }
}
