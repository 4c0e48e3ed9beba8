/*
 * Holds the application context in a static field so code without a Context can reach it; init
 * must run first, otherwise every getter returns null and getPackageName throws.
 */
package com.dravelor.recorder.app;

import android.content.Context;

public class AppContext {

    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static Context getContext() {
        return getAppContext();
    }

    public static Context get() {
        return getAppContext();
    }

    public static final String getPackageName() {
        return getAppContext().getPackageName();
    }

    /** The same as getPackageName(). */
    public static final String getAppPackageName() {
        return getPackageName();
    }
}
