/*
 * Checks a screenshot from start to finish. StartScreenshotTransparentActivity asks for capture
 * consent and gets a granted result built by RecordServiceTest.grant. ScreenShotRecorder then
 * opens a virtual display, and the test posts one frame to the display's surface. The recorder
 * writes a PNG the size of the real screen into the screenshot folder, stops the projection and
 * posts FileDeletedEvent2 with the path, which onScreenshot stores in posted. The Frame shadow
 * supplies the pixel plane that Robolectric's Image lacks, and tearDown resets the static
 * singletons so each test starts fresh.
 */
package com.dravelor.recorder.ui.screenShots;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.compat.Compatibility;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.view.Surface;
import android.view.WindowManager;

import com.dravelor.recorder.event.FileDeletedEvent2;
import com.dravelor.recorder.notification.RecordingNotifier;
import com.dravelor.recorder.record.RecordPaths;
import com.dravelor.recorder.record.RecordServiceTest;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScreenshotTest.Frame.class)
public class ScreenshotTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The targetSdk27 wrapper is installed when the test is constructed, and the delegate it
     * replaced is kept so tearDown can put it back.
     */
    private final Compatibility.BehaviorChangeDelegate host = RecordServiceTest.targetSdk27(Compatibility.getBehaviorChangeDelegate());
    private boolean projectionStopped;
    private String posted;

    /** Robolectric's Image has no pixel planes; this one hands out a frame's pixels. */
    @Implements(className = "android.media.ImageReader$SurfaceImage")
    public static class Frame extends ShadowImageReader.ShadowSurfaceImage {
        @Implementation
        protected Image.Plane[] getPlanes() {
            // Four bytes per pixel with no padding, so a 1080x1920 frame gets 8,294,400 zero bytes
            // and every row is width * 4 bytes long.
            final ByteBuffer pixels = ByteBuffer.allocateDirect(getWidth() * getHeight() * 4);
            return new Image.Plane[] {new Image.Plane() {
                @Override
                public int getRowStride() {
                    return getWidth() * 4;
                }

                @Override
                public int getPixelStride() {
                    return 4;
                }

                @Override
                public ByteBuffer getBuffer() {
                    return pixels;
                }
            }};
        }
    }

    @Subscribe
    public void onScreenshot(FileDeletedEvent2 event) {
        // Stores the saved file's path; the test registers this object on the default bus before
        // starting.
        posted = event.getPath();
    }

    @After
    public void tearDown() {
        Compatibility.setBehaviorChangeDelegate(host);
        EventBus.getDefault().unregister(this);
        // Nulling the static fields makes the next test create a new recorder and ask for consent
        // again.
        ReflectionHelpers.setStaticField(ScreenShotRecorder.class, "instance", null);
        ReflectionHelpers.setStaticField(ScreenShotRecorder.class, "projectionIntent", null);
        ReflectionHelpers.setStaticField(RecordingNotifier.class, "instance", null);
    }

    @Test
    public void aGrantedCaptureIsSavedAsPngAndAnnounced() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        EventBus.getDefault().register(this);
        Activity activity = Robolectric.buildActivity(StartScreenshotTransparentActivity.class).setup().get();
        Intent consent = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(consent, Activity.RESULT_OK,
                RecordServiceTest.grant(() -> { }, () -> projectionStopped = true));
        assertTrue(activity.isFinishing());
        // Gives the recorder time to create its virtual display before the frame is drawn.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);

        // The system draws the screen into the display's surface.
        VirtualDisplay display = ReflectionHelpers.getField(ScreenShotRecorder.getInstance(), "virtualDisplay");
        // Locking and posting an empty canvas hands one frame to the display's surface, which the
        // recorder then saves.
        Surface screen = display.getSurface();
        screen.unlockCanvasAndPost(screen.lockCanvas(null));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);

        File shot = new File(posted);
        assertEquals(new File(RecordPaths.getScreenshotDir()), shot.getParentFile());
        // The file name must be eight digits, an underscore, six digits and .png.
        assertTrue(shot.getName(), shot.getName().matches("\\d{8}_\\d{6}\\.png"));
        // The PNG must match the display's real size, read the same way, so a resized or cropped
        // image fails.
        Point size = new Point();
        ((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealSize(size);
        BufferedImage png = ImageIO.read(shot);
        assertEquals(size.x, png.getWidth());
        assertEquals(size.y, png.getHeight());
        // The projection is stopped once the single frame is saved.
        assertTrue(projectionStopped);
        // A notification with this id must be posted after the save.
        assertNotNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(12287));
    }
}
