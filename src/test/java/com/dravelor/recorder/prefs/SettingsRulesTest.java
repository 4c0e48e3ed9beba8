/*
 * Checks that a main-mode DelayedAction waits out its delay and then runs on the main looper,
 * using Robolectric's paused main-looper clock.
 */
package com.dravelor.recorder.prefs;

import android.os.Looper;

import com.dravelor.recorder.tracker.DelayedAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class SettingsRulesTest {

    @Test
    public void mainModeActionRunsOnTheMainThreadOnlyAfterItsDelay() {
        final AtomicReference<Looper> ranOn = new AtomicReference<>();
        DelayedAction action = new DelayedAction(DelayedAction.MODE_MAIN) {
            @Override
            public void run() {
                ranOn.set(Looper.myLooper());
            }
        };
        // With a 1000 ms delay, nothing has run after 500 ms; the next 600 ms make 1100, past the
        // delay, so run has happened and recorded the main looper.
        action.setDelay(1000);
        action.start();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertNull(ranOn.get());
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertSame(Looper.getMainLooper(), ranOn.get());
    }
}
