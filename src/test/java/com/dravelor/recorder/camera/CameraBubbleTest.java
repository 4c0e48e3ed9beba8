/*
 * Robolectric tests of the floating camera bubble, with camera hardware supplied through
 * ShadowCamera. The first follows the whole path: tools screen, transparent request activity,
 * bubble added to the window manager, front camera opened, and the close button removing the
 * bubble and switching the controller off. The second opens a preview directly on a back-only
 * phone. After each test the camera is closed and the settings are wiped, which resets the
 * controller singleton and any saved camera choice.
 */
package com.dravelor.recorder.camera;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.View;

import com.dravelor.recorder.R;
import com.dravelor.recorder.floatmenu.view.FloatToolsActivity;
import com.dravelor.recorder.prefs.AppSettings;
import com.dravelor.recorder.prefs.SettingsStore;
import com.dravelor.recorder.ui.screenShots.RequestCameraTransparentActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CameraBubbleTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void reset() {
        // Closing the camera resets the controller singleton's mode and state for the next test.
        CameraController.getInstance().closeCamera();
        SettingsStore.getInstance().getPreferences().edit().clear().commit();
    }

    @Test
    public void cameraSwitchInToolsShowsTheFrontCameraBubbleAndItsCloseButtonRemovesIt() {
        // Registers camera 0 as back-facing (facing 0) and camera 1 as front-facing (facing 1).
        for (int facing = 0; facing < 2; facing++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            ShadowCamera.addCameraInfo(facing, info);
        }
        // Permission is granted up front, so the request activity below can show the bubble
        // without asking.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        FloatToolsActivity tools = Robolectric.buildActivity(FloatToolsActivity.class).setup().get();
        // The camera switch closes the tools screen and starts the transparent request activity.
        tools.findViewById(R.id.lly_camera).performClick();
        assertTrue(tools.isFinishing());
        ShadowLooper.idleMainLooper();
        Intent request = shadowOf(app).getNextStartedActivity();
        assertEquals(RequestCameraTransparentActivity.class.getName(), request.getComponent().getClassName());
        // Built from the started intent with permission already held, the request activity adds
        // the bubble and finishes itself.
        RequestCameraTransparentActivity requestActivity = Robolectric.buildActivity(RequestCameraTransparentActivity.class, request).setup().get();
        assertTrue(requestActivity.isFinishing());
        CameraView bubble = bubble();
        assertEquals(CameraController.MODE_ON, CameraController.getCameraMode());
        assertEquals(CameraController.STATE_SHOWN, CameraController.getState());

        CameraPreview preview = bubble.findViewById(R.id.camera_preview);
        // Reporting the surface as ready makes the preview open a camera. With both cameras
        // registered, it picks the front one.
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 120, 120);
        assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, ShadowCamera.getLastOpenedCameraId());
        assertEquals(CameraController.STATE_SHOWN, CameraController.getState());
        // Advances the main looper by 300 ms, so delayed UI work has run before the close button
        // is checked.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        View close = bubble.findViewById(R.id.camera_view_close);
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        // After the close click, no CameraView is left among the window manager's views, and the
        // controller reports off and hidden.
        assertNull(bubble());
        assertEquals(CameraController.MODE_OFF, CameraController.getCameraMode());
        assertEquals(CameraController.STATE_HIDDEN, CameraController.getState());
    }

    /** A phone with only a back camera and no saved choice shows that camera. */
    @Test
    public void withOnlyABackCameraAndNoSavedChoiceTheBackCameraOpens() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        // -1 is stored as the camera orientation, which is the "no saved choice" case named in the
        // test.
        AppSettings.setCameraOrientation(-1);
        CameraPreview preview = new CameraPreview(app, null);
        preview.setCameraOpenListener(() -> { });
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 120, 120);
        // Only camera 0 is registered, so the back camera is the one opened.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
    }

    /**
     * Scans the views added to the shadow window manager and returns the first CameraView, or null
     * once the bubble has been removed.
     */
    private CameraView bubble() {
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (v instanceof CameraView) return (CameraView) v;
        }
        return null;
    }
}
