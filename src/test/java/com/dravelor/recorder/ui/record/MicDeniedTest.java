/*
 * Tests StartRecordTransparentActivity when recording with sound is on and RECORD_AUDIO is
 * refused. refuseMic turns audio on, starts the recorder, answers its PermissionActivity request
 * with a denial, opens the AudioCheckActivity that follows and clicks the given button in its
 * dialog. Continuing turns audio off, and the screen-capture result then starts the recording
 * service. Cancelling finishes the recorder without starting anything. tearDown destroys the
 * recorder and restores the audio flag and the preferences so the next test starts clean.
 */
package com.dravelor.recorder.ui.record;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.dravelor.recorder.R;
import com.dravelor.recorder.prefs.SettingsStore;
import com.dravelor.recorder.record.RecordPaths;
import com.dravelor.recorder.ui.AudioCheckActivity;
import com.yanzhenjie.permission.PermissionActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Recording with sound on while RECORD_AUDIO is refused: the ask, the check dialog and its two answers. */
@RunWith(RobolectricTestRunner.class)
public class MicDeniedTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<StartRecordTransparentActivity> recorder;

    @After
    public void tearDown() {
        recorder.destroy(); // leaves the event bus
        RecordPaths.setAudioEnabled(true);
        SettingsStore.getInstance().getPreferences().edit().clear().commit();
    }

    /** The mic is asked for and refused; the check dialog opens over the still waiting recorder. */
    private Activity refuseMic(int button) {
        SettingsStore.setRecordAudio(true);
        recorder = Robolectric.buildActivity(StartRecordTransparentActivity.class).setup();
        Activity asker = recorder.get();
        // Half a second lets the recorder's delayed permission request go out.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), ask.getComponent().getClassName());
        Activity permission = Robolectric.buildActivity(PermissionActivity.class, ask).setup().get();
        // Uses request code 1 and the permissions from the asking intent, and answers with a
        // single denial.
        permission.onRequestPermissionsResult(1, ask.getStringArrayExtra("KEY_INPUT_PERMISSIONS"),
                new int[] {PackageManager.PERMISSION_DENIED});
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Intent check = shadowOf(app).getNextStartedActivity();
        assertEquals(AudioCheckActivity.class.getName(), check.getComponent().getClassName());
        Activity checker = Robolectric.buildActivity(AudioCheckActivity.class, check).setup().get();
        // The recorder is still running under the check dialog, so it can act on whichever answer
        // is given.
        assertFalse(asker.isFinishing());
        // Only the intents started by the button click remain afterwards.
        shadowOf(app).clearNextStartedActivities();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        ShadowLooper.idleMainLooper();
        // Either answer closes the check activity.
        assertTrue(checker.isFinishing());
        return asker;
    }

    @Test
    public void continuingRecordsWithoutSound() {
        // A countdown of zero lets the capture result start the service directly, with no delay to
        // idle through.
        SettingsStore.setCountDownTime(0);
        Activity asker = refuseMic(R.id.tv_continue);
        // Choosing continue switched sound off for this recording.
        assertFalse(RecordPaths.canRecordAudio());
        // After continue, the next started intent is the capture consent, whose result is then
        // delivered to the recorder.
        Intent capture = shadowOf(app).getNextStartedActivity();
        // Clearing earlier services means the next service read is the one started by the result.
        shadowOf(app).clearStartedServices();
        shadowOf(asker).receiveResult(capture, Activity.RESULT_OK, new Intent());
        assertEquals("com.recorder.capture.videoeditor.gamelive.START_SCREEN_RECORDING",
                shadowOf(app).getNextStartedService().getAction());
        assertTrue(asker.isFinishing());
    }

    @Test
    public void cancellingStartsNothing() {
        Activity asker = refuseMic(R.id.tv_audio_check_cancel);
        assertTrue(asker.isFinishing());
        // The queue was cleared before the click, so null means the cancel started no activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
