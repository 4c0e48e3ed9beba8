/*
 * Lazily created singleton that shows one countdown overlay at a time and, when it ends, hands the
 * screen-capture grant to RecordIntentSender with RESULT_OK. The static disabled flag is raised
 * for the whole countdown and lowered just before recording is started.
 */
package com.dravelor.recorder.floatmenu.view;

import android.app.Activity;
import android.content.Intent;

import com.dravelor.recorder.RecordApplication;
import com.dravelor.recorder.floatmenu.RecordStartListener;
import com.dravelor.recorder.record.RecordIntentSender;

/**
 * Runs the countdown before a recording in an overlay window, then starts the recording with the
 * screen-capture grant. While the countdown runs the float functions are disabled.
 */
public class FloatMenuManager {
    /** True while a countdown is on screen; settings rows ignore clicks meanwhile. */
    public static boolean disabled = false;

    private static FloatMenuManager instance;

    private FloatCountdownView countdownView;

    public static FloatMenuManager getInstance() {
        if (instance == null) {
            instance = new FloatMenuManager();
        }
        return instance;
    }

    public void showCountdown(final Intent projectionData) {
        // A call made while a countdown is on screen removes the old window first, so only one
        // overlay is ever attached.
        if (countdownView != null && countdownView.isShowing()) {
            countdownView.dismiss();
        }
        disabled = true;
        // The application context is used because the overlay outlives any activity that asks for
        // it.
        countdownView = new FloatCountdownView(RecordApplication.getInstance());
        countdownView.show(new RecordStartListener() {
            @Override
            public void onStartRecord() {
                // Reads the field at callback time, so it dismisses whichever countdown view is
                // current and then clears the reference so isShowing is not asked of a removed
                // view.
                if (countdownView != null) {
                    countdownView.dismiss();
                    countdownView = null;
                }
                disabled = false;
                // The same projectionData passed to showCountdown is forwarded unchanged; the
                // countdown only delays it.
                RecordIntentSender.send(RecordApplication.getInstance(), projectionData, Activity.RESULT_OK);
            }
        });
    }
}
