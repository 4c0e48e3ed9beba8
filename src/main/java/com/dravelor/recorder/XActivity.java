package com.dravelor.recorder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import com.dravelor.recorder.utils.LanguageUtil;

/**
 * Base of the app's screens. It applies the in-app language and gives subclasses a main-thread
 * handler for delayed work.
 */
public class XActivity extends AppCompatActivity {

    protected final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LanguageUtil.applyLocale(newBase));
    }

    public FragmentManager getFragmentManagerCompat() {
        return getSupportFragmentManager();
    }

    /** Runs the task on the main thread after the delay. */
    public boolean postDelayed(Runnable runnable, long delayMillis) {
        return mainHandler.postDelayed(runnable, delayMillis);
    }

    /** Drops a task posted by {@link #postDelayed} that has not run yet. */
    public void removeCallbacks(Runnable runnable) {
        mainHandler.removeCallbacks(runnable);
    }

    /** The same as {@link #removeCallbacks}, under the names some screens use. */
    public void cancelDelayed(Runnable runnable) {
        removeCallbacks(runnable);
    }

    public void removeRunnable(Runnable runnable) {
        removeCallbacks(runnable);
    }

    /** Runs the task on the main thread: at once when called there, else posted. */
    public void runOnMain(Runnable runnable) {
        runOnUiThread(runnable);
    }

    /** The same as {@link #postDelayed}. */
    public boolean runOnMainDelayed(Runnable runnable, long delayMillis) {
        return postDelayed(runnable, delayMillis);
    }

    public boolean runDelayed(Runnable runnable, long delayMillis) {
        return postDelayed(runnable, delayMillis);
    }
}
