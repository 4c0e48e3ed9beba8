/*
 * Sets the process-wide AppCompat night mode and the application theme from values given once at
 * start-up; out-of-range modes and style 0 keep what is already set.
 */
package com.dravelor.recorder.ui;

import android.app.Application;
import android.support.v7.app.AppCompatDelegate;

/**
 * Applies the app-wide theme chosen at start-up.
 */
public class ThemeManager {

    /**
     * @param nightMode an AppCompatDelegate night mode (1 light, 2 dark, -1 follow the system,
     *                  0 auto); other values leave the mode unchanged
     * @param styleId   the theme style; 0 keeps the themes of the manifest
     * @param listener  unused extra, may be null
     */
    public static void apply(Application app, int nightMode, int styleId, Object listener) {
        // For example, 3 or -2 skips this call entirely.
        if (nightMode >= -1 && nightMode <= 2) {
            AppCompatDelegate.setDefaultNightMode(nightMode);
        }
        if (styleId != 0) {
            app.setTheme(styleId);
        }
    }
}
