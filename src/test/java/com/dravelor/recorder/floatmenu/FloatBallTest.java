/*
 * Robolectric tests of the floating ball overlay: it appears from the splash screen, its menu
 * starts recording, a countdown leads into the record service, pause and resume change the timer,
 * a dragged ball snaps to edges and is closed in the bottom zone, and a game coming to the
 * foreground opens the scene notification. Overlay windows are found among the views held by the
 * shadow WindowManager, by layout id or by class. Time moves on only through idle, in 50 ms looper
 * steps. reset runs before and after every test: it clears the manager's singleton, its private
 * showing flag and the stored preferences, so no test sees another's ball or settings.
 */
package com.dravelor.recorder.floatmenu;

import android.app.Activity;
import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravelor.recorder.R;
import com.dravelor.recorder.floatmenu.view.CountdownView;
import com.dravelor.recorder.floatmenu.view.FloatMenuManager;
import com.dravelor.recorder.floatmenu.view.FloatScreen;
import com.dravelor.recorder.prefs.AppSettings;
import com.dravelor.recorder.prefs.SettingsStore;
import com.dravelor.recorder.record.RecordService;
import com.dravelor.recorder.scenenotification.SceneNotificationActivity;
import com.dravelor.recorder.ui.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FloatBallTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    @After
    public void reset() throws Exception {
        // The manager has no public reset; its showing flag is private in the companion.
        FloatBallManager.instance = null;
        // A static field, hence the null target. The test breaks if the field is renamed.
        Field showing = FloatBallManager.class.getDeclaredField("sShowing");
        showing.setAccessible(true);
        showing.setBoolean(null, false);
        // SettingsStore keeps the preferences object, and so its values, from one test to the next.
        SettingsStore.getInstance().getPreferences().edit().clear().commit();
    }

    @Test
    public void ballShownFromSplashOpensItsMenuWhoseFirstItemAsksToStartRecording() {
        // These set up an app that already has privacy consent, no first-run guide and overlay
        // permission. With them, the splash leaves the ball showing with its menu open 2.8 s
        // later.
        AppSettings.markPrivacyChecked();
        AppSettings.setFirstGuide(false);
        ShadowSettings.setCanDrawOverlays(true);
        Robolectric.buildActivity(SplashActivity.class).setup();
        idle(2800);
        assertTrue(FloatBallManager.isShowing());
        assertNotNull(ball());
        FloatScreen menu = window(FloatScreen.class);
        assertTrue(menu.getMenuIsVisible());
        // The first menu item sends a broadcast; the test checks the last one sent, its action,
        // and EX_FM set to 1.
        menu.findViewById(R.id.menu_item_layout1).performClick();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent start = sent.get(sent.size() - 1);
        assertEquals("com.recorder.capture.videoeditor.gamelive.START_SCREEN_RECORDING", start.getAction());
        assertEquals(1, start.getIntExtra("EX_FM", 0));
    }

    @Test
    public void overlayPermissionScreenOpensTheSystemPageAndClosesOnReturn() {
        RequestDrawOverlayPermissionActivity screen =
                Robolectric.buildActivity(RequestDrawOverlayPermissionActivity.class).setup().get();
        // The screen opens the system overlay page for this package for a result. Receiving a
        // result for that same intent makes the screen finish.
        Intent page = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, page.getAction());
        assertEquals("package:" + app.getPackageName(), page.getDataString());
        shadowOf(screen).receiveResult(page, Activity.RESULT_OK, null);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void countdownEndsByStartingTheRecordServiceWithTheGrant() {
        // While the countdown window is up, the ball stays disabled; "grant" is a marker action
        // used to trace the intent into the service.
        FloatMenuManager.getInstance().showCountdown(new Intent("grant"));
        assertTrue(FloatBallManager.isDisabled());
        assertNotNull(window(CountdownView.class));
        // The stored countdown in seconds plus 1.2 s of slack: a 3 s setting gives 4200 ms.
        idle(SettingsStore.getCountDownTime() * 1000 + 1200);
        assertNull(window(CountdownView.class));
        assertFalse(FloatBallManager.isDisabled());
        Intent service = lastStartedService();
        assertEquals(RecordService.class.getName(), service.getComponent().getClassName());
        assertEquals("com.recorder.capture.videoeditor.gamelive.START_SCREEN_RECORDING", service.getAction());
        assertEquals(Activity.RESULT_OK, service.getIntExtra("recorder_intent_result", 0));
        assertEquals("grant", ((Intent) service.getParcelableExtra("recorder_intent_data")).getAction());
    }

    @Test
    public void pauseHoldsTheTimeAndBlinksItResumeCountsOn() {
        FloatBallManager balls = FloatBallManager.getInstance();
        balls.show();
        balls.onRecordStart();
        TextView time = ball().findViewById(R.id.record_time);
        ImageView pauseItem = window(FloatScreen.class).findViewById(R.id.menu_item2);
        idle(1000);
        String paused = time.getText().toString();
        // Text comparison works here because the time is fixed-width "mm:ss": anything after one
        // second sorts above "00:00".
        assertTrue(paused.compareTo("00:00") > 0);
        balls.onRecordPause();
        assertEquals(R.drawable.cut_resume, shadowOf(pauseItem.getDrawable()).getCreatedFromResId());
        idle(1500);
        // While paused the text stays the same, and after this interval it is hidden.
        assertEquals(paused, time.getText().toString());
        assertEquals(View.GONE, time.getVisibility());
        balls.onRecordResume();
        assertEquals(R.drawable.cut_stop, shadowOf(pauseItem.getDrawable()).getCreatedFromResId());
        idle(1500);
        // After resuming, the text has moved past the paused value and is shown again.
        assertTrue(time.getText().toString().compareTo(paused) > 0);
        assertEquals(View.VISIBLE, time.getVisibility());
    }

    @Test
    public void releasedBallDocksToTheNearestEdgeTucksWhenIdleAndClosesInTheBottomDeleteZone() {
        FloatBallManager.getInstance().show();
        idle(4000);
        View ball = ball();
        // Dropped at x = 40 on the left side, the ball has docked to x = 0 after 400 ms.
        drag(ball, 280, 240, 40, 240);
        idle(400);
        assertEquals(0, params(ball).x);
        idle(3200);
        // After 3.2 s without touches it slides partly off-screen: 48 × 0.35 = 16.8, truncated to
        // 16, so x = -16.
        assertEquals(-(int) (48 * 0.35), params(ball).x);
        drag(ball, 10, 240, 160, 12);
        idle(400);
        assertEquals(0, params(ball).y);

        // A drag down to y = 460 lands in the delete zone. The ball and menu windows are removed,
        // the close-notification service action is sent, and the home screen is started.
        drag(ball, 160, 12, 160, 460);
        assertFalse(FloatBallManager.isShowing());
        assertNull(ball());
        assertNull(window(FloatScreen.class));
        assertEquals("com.recorder.capture.videoeditor.gamelive.ACTION_CLOSE_NOTIFICATION",
                lastStartedService().getAction());
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void gameInTheForegroundOpensTheSceneNotificationOnce() {
        FloatBallManager.getInstance().show();
        // The first package in the app's game list is marked as moved to the foreground now,
        // through the shadow UsageStatsManager.
        String game = app.getResources().getStringArray(R.array.game_packages_of_guide)[0];
        shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE))
                .addEvent(game, System.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND);
        idle(10000);
        assertEquals(SceneNotificationActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(AppSettings.hasSceneNotifyBeenShown());
        // Another 20 s with the same event in place starts no further activity, so the
        // notification opens only once.
        idle(20000);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** In 50 ms steps, so a message reposted by another runs at its own time. */
    private static void idle(long ms) {
        // The time is rounded up to whole 50 ms steps: 30 gives one step, and 0 gives none.
        for (long t = 0; t < ms; t += 50) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }

    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        // Down, one move, then up, 50 ms apart; the view sees a single jump to the target with no
        // points in between.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    private Intent lastStartedService() {
        List<Intent> started = shadowOf(app).getAllStartedServices();
        // The most recent service start; this throws if no service was started.
        return started.get(started.size() - 1);
    }

    private static WindowManager.LayoutParams params(View window) {
        return (WindowManager.LayoutParams) window.getLayoutParams();
    }

    private List<View> windows() {
        // Every view added through the app's WindowManager, whether still attached or not.
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    private View ball() {
        for (View v : windows()) {
            // The ball window is the first one that contains the ball layout; null once it is
            // closed.
            if (v.findViewById(R.id.float_ball_layout) != null) return v;
        }
        return null;
    }

    private <T extends View> T window(Class<T> type) {
        for (View v : windows()) {
            // Returns the first window of that class, or null.
            if (type.isInstance(v)) return type.cast(v);
        }
        return null;
    }
}
