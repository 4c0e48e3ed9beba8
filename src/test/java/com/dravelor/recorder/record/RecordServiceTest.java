/*
 * Runs RecordService end to end under Robolectric. A transparent activity asks for screen capture,
 * a fake projection grant is handed back, the service is started, and the notification's buttons
 * are clicked with their commands delivered to the service. A muxer shadow records each sample's
 * timestamp and each video track's frame size, so the mp4's timing and dimensions can be checked,
 * and audio comes from a paced silent source. The recorder works on its own threads in real time,
 * so waitUntil polls with sleeps while idling the main looper. The after-hook restores the
 * compatibility delegate, the recorder state, the audio source, the notification singleton and the
 * preferences.
 */
package com.dravelor.recorder.record;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.compat.Compatibility;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.projection.IMediaProjection;
import android.os.Binder;
import android.os.Bundle;
import android.os.IInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dravelor.recorder.R;
import com.dravelor.recorder.notification.RecordNotification;
import com.dravelor.recorder.prefs.AppSettings;
import com.dravelor.recorder.prefs.SettingsStore;
import com.dravelor.recorder.ui.record.StartRecordTransparentActivity;
import com.dravelor.recorder.ui.record.VideoPopActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMuxer;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecordServiceTest {
    /**
     * Commands sent to the service are this prefix plus the action name, as deliver checks.
     */
    private static final String ACTION = "com.recorder.capture.videoeditor.gamelive.";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Built in start() from the started-service intent; click and deliver feed later commands into
     * this same controller.
     */
    private ServiceController<RecordService> service;
    /**
     * Set by the projection's start callback, and true only if the service already ran in the
     * foreground with notification 8191 when capture began.
     */
    private boolean foregroundAtGrant;
    private boolean projectionStopped;

    /** MediaMuxer as Robolectric gives it, also keeping each sample's presentation time and each track's format. */
    @Implements(MediaMuxer.class)
    public static class TimedMuxer extends ShadowMediaMuxer {
        /**
         * Static because the shadow methods are static, and synchronized because the recorder
         * threads add to these lists while the test reads them.
         */
        static final List<Long> times = Collections.synchronizedList(new ArrayList<Long>());
        static final List<String> frames = Collections.synchronizedList(new ArrayList<String>());

        @Implementation
        protected static int nativeAddTrack(long muxer, String[] keys, Object[] values) {
            List<String> names = Arrays.asList(keys);
            // Only video tracks carry a width, recorded as "WxH"; audio tracks are skipped. The
            // base shadow is still called so the muxer behaves as usual.
            if (names.contains(MediaFormat.KEY_WIDTH)) {
                frames.add(values[names.indexOf(MediaFormat.KEY_WIDTH)] + "x" + values[names.indexOf(MediaFormat.KEY_HEIGHT)]);
            }
            return ShadowMediaMuxer.nativeAddTrack(muxer, keys, values);
        }

        @Implementation
        protected static void nativeWriteSampleData(long muxer, int track, ByteBuffer buf, int offset, int size, long ptsUs, int flags) {
            // ptsUs is in microseconds and is kept before the sample is passed on.
            times.add(ptsUs);
            ShadowMediaMuxer.nativeWriteSampleData(muxer, track, buf, offset, size, ptsUs, flags);
        }
    }

    /**
     * Android asks for a projection callback only of apps that target 34+ (this one targets 27);
     * Robolectric turns every such change on, so it is turned off here as a device would.
     */
    public static Compatibility.BehaviorChangeDelegate targetSdk27(final Compatibility.BehaviorChangeDelegate host) {
        // The wrapper answers every other change as the host does, and the host is returned so
        // that tearDown can restore it; a field initializer runs this for each test instance.
        Compatibility.setBehaviorChangeDelegate(new Compatibility.BehaviorChangeDelegate() {
            @Override
            public boolean isChangeEnabled(long change) {
                return change != 269849258L && host.isChangeEnabled(change); // MEDIA_PROJECTION_REQUIRES_CALLBACK
            }
        });
        return host;
    }

    private final Compatibility.BehaviorChangeDelegate host = targetSdk27(Compatibility.getBehaviorChangeDelegate());

    @After
    public void tearDown() {
        Compatibility.setBehaviorChangeDelegate(host);
        RecordIntentSender.setState(1);
        ShadowAudioRecord.clearSource();
        ReflectionHelpers.setStaticField(RecordNotification.class, "instance", null);
        SettingsStore.getInstance().getPreferences().edit().clear().commit();
    }

    @Test
    @Config(shadows = TimedMuxer.class)
    public void notificationPausesResumesAndStopsARecordingIntoTheMp4WithThePauseCutOut() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Each read waits 10 ms and reports the full size as read, leaving the buffer untouched.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInDirectBuffer(ByteBuffer buffer, int size, boolean blocking) {
                return pace(size);
            }

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                return pace(size);
            }
        });
        start();
        // The notification text follows the state: recording, then the resume tip while paused,
        // then the default after stop.
        assertEquals(app.getString(R.string.notification_recording), notificationText());

        click(R.id.btn_rec_pause_or_resume, "ACTION_PAUSE_SCREEN_RECORDING");
        // The asserts show state 3 while paused, 2 while recording and 1 after stop; tearDown sets
        // 1 back.
        assertEquals(3, RecordIntentSender.getState());
        assertEquals(app.getString(R.string.notification_resume_tip), notificationText());
        // The recorder stamps its samples with System.nanoTime on its own threads: the pause takes real time.
        Thread.sleep(1200);
        click(R.id.btn_rec_pause_or_resume, "ACTION_RESUME_SCREEN_RECORDING");
        assertEquals(2, RecordIntentSender.getState());
        // The samples are counted before the resume, so more than three new ones prove that
        // recording carried on.
        final int beforeResume = TimedMuxer.times.size();
        waitUntil(() -> TimedMuxer.times.size() > beforeResume + 3);
        click(R.id.btn_rec_stop, "ACTION_STOP_SCREEN_RECORDING");
        assertEquals(1, RecordIntentSender.getState());
        // Stop ends the projection and has the service stop itself.
        assertTrue(projectionStopped);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());

        Intent popup = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoPopActivity.class.getName(), popup.getComponent().getClassName());
        // The popup's extra gives the file, which must sit in the video directory and be named
        // with 8 digits, an underscore and 6 digits.
        File video = new File(popup.getStringExtra("extra_video_path"));
        assertEquals(new File(RecordPaths.getVideoDir()), video.getParentFile());
        assertTrue(video.getName(), video.getName().matches("\\d{8}_\\d{6}\\.mp4"));
        assertTrue(video.length() > 0);
        // The sound goes on where it stopped: no jump the length of the pause.
        for (int i = 1; i < TimedMuxer.times.size(); i++) {
            // Each gap between samples must be under 600,000 µs (0.6 s), while the pause lasted
            // 1.2 s, so a jump the length of the pause would fail.
            assertTrue(TimedMuxer.times.get(i) - TimedMuxer.times.get(i - 1) < 600_000);
        }
        // Advancing the looper 1100 ms runs the delayed work after the stop, and then the test
        // waits until the media scanner has the file.
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        waitUntil(() -> ShadowMediaScannerConnection.getSavedPaths().contains(video.getAbsolutePath()));
        assertEquals(app.getString(R.string.notification_default), notificationText());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = TimedMuxer.class)
    public void aPortraitScreenAt480pRecordsAPortraitFrame() throws Exception {
        // With audio off there is only a video track. The screen is 360x640 dp at xxhdpi, three
        // times that in pixels (1080x1920), so choice 3 must give a single portrait 480x854 frame.
        SettingsStore.setRecordAudio(false);
        AppSettings.setUserResChoice(3);
        TimedMuxer.frames.clear();
        start();
        // Waits until the video track has been added before stopping.
        waitUntil(() -> !TimedMuxer.frames.isEmpty());
        click(R.id.btn_rec_stop, "ACTION_STOP_SCREEN_RECORDING");
        assertEquals(Collections.singletonList("480x854"), TimedMuxer.frames);
    }

    /** Instrumented, ShakeDetector's System.currentTimeMillis is the clock the looper drives. */
    @Test
    @Config(instrumentedPackages = "com.dravelor.recorder.utils.ShakeDetector")
    public void aShakeStopsTheRecordingAndAGentleMoveDoesNot() throws Exception {
        SettingsStore.setShakeToStop(true);
        SettingsStore.setRecordAudio(false);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadowSensors = shadowOf(sensors);
        // The accelerometer is registered before start so the service finds it when it begins
        // listening.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowSensors.addSensor(accelerometer);
        start();
        // Each value goes to all three axes, 130 ms apart on the looper clock. The check before
        // each event proves nothing was broadcast through the gentle 0/2 moves and the first
        // swings; deliver then finds the stop that the last swing sent.
        for (float g : new float[] {0, 2, 0, 2, 0, 20, -20, 20}) {
            assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
            shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[] {g, g, g}).build());
            ShadowLooper.idleMainLooper(130, TimeUnit.MILLISECONDS);
        }
        deliver("ACTION_STOP_SCREEN_RECORDING");
        assertEquals(1, RecordIntentSender.getState());
    }

    /** StartRecordTransparentActivity (with no countdown) asks for the capture; it is granted. */
    private void start() throws Exception {
        // With no countdown the capture request is immediate, and idling 500 ms lets the activity
        // make it.
        SettingsStore.setCountDownTime(0);
        shadowOf(app).clearStartedServices();
        Activity asker = Robolectric.buildActivity(StartRecordTransparentActivity.class).setup().get();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // The capture request is answered with RESULT_OK and the fake grant, whose callbacks set
        // the two flags.
        shadowOf(asker).receiveResult(shadowOf(asker).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                grant(() -> foregroundAtGrant = shadowOf(service.get()).getLastForegroundNotificationId() == 8191,
                        () -> projectionStopped = true));
        assertTrue(asker.isFinishing());
        // The activity started the service, which is built from that intent and given start id 1.
        service = Robolectric.buildService(RecordService.class, shadowOf(app).getNextStartedService());
        service.create().startCommand(0, 1);
        assertTrue(foregroundAtGrant);
        waitUntil(() -> RecordIntentSender.getState() == 2);
        // Earlier broadcasts are cleared so that deliver and the shake test see only new ones.
        shadowOf(app).clearBroadcastIntents();
    }

    /** The screen-capture grant as the system's consent screen hands it back. */
    public static Intent grant(final Runnable onStart, final Runnable onStop) {
        // The array lets the proxy return the binder created after it. Unhandled calls get true
        // for a boolean, 0 for an int and null otherwise.
        final Binder[] binder = new Binder[1];
        final IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(RecordServiceTest.class.getClassLoader(),
                new Class<?>[] {IMediaProjection.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "start":
                            onStart.run();
                            return null;
                        case "stop":
                            onStop.run();
                            return null;
                        case "asBinder":
                            return binder[0];
                        default:
                            return method.getReturnType() == boolean.class ? Boolean.TRUE
                                    : method.getReturnType() == int.class ? 0 : null;
                    }
                });
        // queryLocalInterface returns the proxy, so reading the extra as an IMediaProjection
        // in-process yields it directly.
        binder[0] = new Binder() {
            @Override
            public IInterface queryLocalInterface(String descriptor) {
                return projection;
            }
        };
        Bundle extras = new Bundle();
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", binder[0]);
        return new Intent().putExtras(extras);
    }

    /** Clicks a button of the recording notification; NotifyClickReceiver passes its action on. */
    private void click(int button, String action) {
        notification().findViewById(button).performClick();
        // Idling delivers the click's broadcast to NotifyClickReceiver, which starts the service
        // with the command.
        shadowOf(Looper.getMainLooper()).idle();
        deliver(action);
    }

    /** Hands the command the app broadcast (to its own package) and sent on to the service. */
    private void deliver(String action) {
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // The latest broadcast must be addressed to this app's own package.
        assertEquals(app.getPackageName(), broadcasts.get(broadcasts.size() - 1).getPackage());
        Intent sent = shadowOf(app).getNextStartedService();
        assertEquals(ACTION + action, sent.getAction());
        // Commands use start id 2, after the first start's 1.
        service.withIntent(sent).startCommand(0, 2);
    }

    private View notification() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification's current RemoteViews is inflated fresh on every call, so the text
        // reflects the latest update.
        return shadowOf(manager).getNotification(8191).contentView.apply(app, null);
    }

    private String notificationText() {
        return ((TextView) notification().findViewById(R.id.notification_normal_tv_content)).getText().toString();
    }

    /** Hands out silence at about the pace a microphone would. */
    private static int pace(int size) {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            // The interrupt flag is restored, and the full size is still returned.
            Thread.currentThread().interrupt();
        }
        return size;
    }

    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // Allows 10 s of real time; each round sleeps 20 ms for the background threads and idles
        // the main looper so their posted callbacks run.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertFalse("timed out", System.currentTimeMillis() > end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
