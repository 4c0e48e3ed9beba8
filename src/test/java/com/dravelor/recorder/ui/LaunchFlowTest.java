/*
 * Checks where the splash screen leads after its delay. Privacy and first-guide flags in
 * AppSettings pick the branch, and the overlay permission, set through ShadowSettings, decides
 * whether the permission screen comes first. Because the next screen is started only after a timed
 * post, the main looper is advanced by exact amounts to check both when it starts and what starts.
 */
package com.dravelor.recorder.ui;

import android.content.Intent;

import com.dravelor.recorder.floatmenu.RequestDrawOverlayPermissionActivity;
import com.dravelor.recorder.prefs.AppSettings;
import com.dravelor.recorder.subscribe.ui.SubscribeBActivity;
import com.dravelor.recorder.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchFlowTest {

    @Test
    public void firstRunRecordsPrivacyAndOpensTheSubscribeEntranceAfterTwoSeconds() {
        // Privacy must start unchecked, so this path is the first run.
        assertFalse(AppSettings.hasCheckedPrivacy());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // 1,500 ms is still before the delay, so nothing may have started yet.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(splash).peekNextStartedActivity());
        // Another 600 ms brings the total to 2,100 ms, past the two seconds, so privacy is
        // recorded and the subscribe page starts.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertTrue(AppSettings.hasCheckedPrivacy());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(SubscribeBActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void returningUserGetsTheOverlayPermissionScreenThenMainWithTheFloatWindowExtra() {
        AppSettings.markPrivacyChecked();
        AppSettings.setFirstGuide(false);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Overlays are not yet allowed, so the permission screen starts during setup without any
        // idling.
        Intent permission = shadowOf(splash).getNextStartedActivity();
        assertEquals(RequestDrawOverlayPermissionActivity.class.getName(), permission.getComponent().getClassName());

        ShadowSettings.setCanDrawOverlays(true);
        // A new splash with overlays allowed skips the permission screen and waits out the 2,100
        // ms like the first run.
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("EXTRA_KEY_SHOW_FLOAT_WINDOW", false));
    }
}
