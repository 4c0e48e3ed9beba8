// Stand-in for the maker's com.umeng.umengsdk.extrastatistics.ExtraStatisticsManager (not served by
// any registry). It tracks which activity is in front, through the application's lifecycle
// callbacks, so that crash reports can name it.
package com.umeng.umengsdk.extrastatistics;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public final class ExtraStatisticsManager implements Application.ActivityLifecycleCallbacks {

    private static final ExtraStatisticsManager INSTANCE = new ExtraStatisticsManager();

    private boolean registered;
    private volatile String curActivity = "";
    private volatile String curState = "";

    private ExtraStatisticsManager() {
    }

    public static ExtraStatisticsManager getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Application application) {
        if (!registered) {
            application.registerActivityLifecycleCallbacks(this);
            registered = true;
        }
    }

    /** Name and lifecycle state of the activity last seen, e.g. "MainActivity:resumed"; "" if none. */
    public String getCurActivityInfo() {
        String name = curActivity;
        return name.isEmpty() ? "" : name + ":" + curState;
    }

    private void update(Activity activity, String state) {
        curActivity = activity.getClass().getSimpleName();
        curState = state;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        update(activity, "created");
    }

    @Override
    public void onActivityStarted(Activity activity) {
        update(activity, "started");
    }

    @Override
    public void onActivityResumed(Activity activity) {
        update(activity, "resumed");
    }

    @Override
    public void onActivityPaused(Activity activity) {
        update(activity, "paused");
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (activity.getClass().getSimpleName().equals(curActivity)) {
            curState = "stopped";
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (activity.getClass().getSimpleName().equals(curActivity)) {
            curState = "destroyed";
        }
    }
}
