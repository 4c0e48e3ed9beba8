// Stand-in for the maker's base activity com.common.ui.base.activity.CustomActivity (not served by
// any registry). It remembers the CustomActivity currently in front, for code that needs an
// Activity but only holds a Context.
package com.common.ui.base.activity;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;

import java.lang.ref.WeakReference;

public class CustomActivity extends AppCompatActivity {

    private static WeakReference<Activity> currentActivity = new WeakReference<>(null);

    /** The CustomActivity last resumed and not yet paused, or null. */
    public static Activity getCurrentActivity() {
        return currentActivity.get();
    }

    @Override
    protected void onResume() {
        super.onResume();
        currentActivity = new WeakReference<Activity>(this);
    }

    @Override
    protected void onPause() {
        if (currentActivity.get() == this) {
            currentActivity = new WeakReference<>(null);
        }
        super.onPause();
    }
}
