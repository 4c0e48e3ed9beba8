/*
 * Follows the recording notification's start button through the checks made before a recording:
 * overlay permission, a paid or pass state, and storage permission. Each test ends in the screen
 * the click opens. clickStart posts the notification, inflates its remote view, clicks start and
 * reads the next started activity; answerStorage then adds the permission screen's answer. Overlay
 * permission is granted before each test, and the after-hook resets it, the preferences and the
 * notification singleton so nothing carries over.
 */
package com.dravelor.recorder.notification;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.dravelor.recorder.R;
import com.dravelor.recorder.floatmenu.RequestDrawOverlayPermissionActivity;
import com.dravelor.recorder.floatmenu.RequestStoragePermissionActivity;
import com.dravelor.recorder.prefs.AppSettings;
import com.dravelor.recorder.prefs.SettingsStore;
import com.dravelor.recorder.subscribe.ui.SubscribeDialogAActivity;
import com.dravelor.recorder.ui.record.StartRecordTransparentActivity;
import com.yanzhenjie.permission.PermissionActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The checks the notification's start button passes before the recording is asked for. */
@RunWith(RobolectricTestRunner.class)
public class NotifyClickReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void overlayAllowed() {
        // Most tests need to get past the overlay check, so it passes by default.
        ShadowSettings.setCanDrawOverlays(true);
    }

    @After
    public void tearDown() {
        ShadowSettings.setCanDrawOverlays(false);
        SettingsStore.getInstance().getPreferences().edit().clear().commit();
        // Clearing the singleton makes the next test build a new notification against fresh
        // settings.
        ReflectionHelpers.setStaticField(RecordNotification.class, "instance", null);
    }

    /** Clicks the notification's start button and returns the screen the receiver opens. */
    private Intent clickStart() {
        RecordNotification.getInstance().show();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Applying the RemoteViews inflates real views that can be clicked, and idling the main
        // looper delivers the resulting broadcast to the receiver.
        shadowOf(manager).getNotification(8191).contentView.apply(app, null).findViewById(R.id.rl_rec_start).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null when nothing was started, which the refused-storage test relies on.
        return shadowOf(app).getNextStartedActivity();
    }

    private static void assertOpens(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void withoutOverlayPermissionItIsAskedFor() {
        // This overrides the before-hook for this test only.
        ShadowSettings.setCanDrawOverlays(false);
        assertOpens(RequestDrawOverlayPermissionActivity.class, clickStart());
    }

    @Test
    public void anUnpaidUserGetsTheSubscribePage() {
        // Overlay is allowed but there is no key flag, so the subscribe page opens.
        assertOpens(SubscribeDialogAActivity.class, clickStart());
    }

    /** A one-time pass lets one recording start, from the notification (entrance 112); the next start is promoted again. */
    @Test
    public void aPassStartsOneRecording() {
        AppSettings.setKeyFlag(true);
        // Storage is granted up front, so the click goes straight to the recording.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent start = clickStart();
        assertOpens(StartRecordTransparentActivity.class, start);
        assertEquals(112, start.getIntExtra("Entrance", 0));
        // The start uses up the pass, so the flag is cleared and the next click is promoted again.
        assertFalse(AppSettings.isKeyFlagSet());
        assertOpens(SubscribeDialogAActivity.class, clickStart());
    }

    /** Storage is asked for first; granted, the recording is asked for. */
    @Test
    public void storageIsAskedForFirst() {
        AppSettings.setKeyFlag(true);
        // Storage is not granted here, so answerStorage first sees the permission screen.
        assertOpens(StartRecordTransparentActivity.class, answerStorage(PackageManager.PERMISSION_GRANTED));
    }

    /** Refused once, a toast says why; refused for good, the settings screen is offered, to record after. */
    @Test
    public void refusedStorageToastsThenOffersSettings() {
        AppSettings.setKeyFlag(true);
        // A rationale of true after a denial means the user may still be asked again: a toast is
        // shown and nothing is started.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        assertNull(answerStorage(PackageManager.PERMISSION_DENIED));
        assertEquals(app.getString(R.string.no_storage_permission), ShadowToast.getTextOfLatestToast());
        // A rationale of false after a denial reads as refused for good, so the settings screen
        // opens with RECORD_TAG set, and the recording follows from there.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
        Intent settings = answerStorage(PackageManager.PERMISSION_DENIED);
        assertOpens(RequestStoragePermissionActivity.class, settings);
        assertTrue(settings.getBooleanExtra("RECORD_TAG", false));
    }

    /** Clicks start, answers the storage request and returns the screen opened after. */
    private Intent answerStorage(int result) {
        Intent ask = clickStart();
        assertOpens(PermissionActivity.class, ask);
        Activity permission = Robolectric.buildActivity(PermissionActivity.class, ask).setup().get();
        if (result == PackageManager.PERMISSION_GRANTED) {
            // The permission is granted before the result is delivered, so any re-check made after
            // the answer sees it.
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        // The answer goes in under request code 1 with the permissions taken from the request's
        // own KEY_INPUT_PERMISSIONS extra.
        permission.onRequestPermissionsResult(1, ask.getStringArrayExtra("KEY_INPUT_PERMISSIONS"), new int[] {result});
        // Earlier starts are cleared so that only what follows the answer is returned; idling 100
        // ms lets delayed work run.
        shadowOf(app).clearNextStartedActivities();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return shadowOf(app).getNextStartedActivity();
    }
}
