/*
 * Stateless Camera1 helpers behind a lazily created singleton. getDisplayOrientation combines the
 * camera's mounting angle with the display rotation. getOptimalSize picks a preview size by aspect
 * ratio under a width cap. isSupported checks a parameter value against a supported list.
 */
package com.dravelor.recorder.camera;

import android.content.Context;
import android.hardware.Camera;
import android.view.Surface;
import android.view.WindowManager;

import java.util.List;

/**
 * Camera1 helpers for the face-cam preview.
 */
public class CameraUtils {
    private static CameraUtils instance;

    public static CameraUtils getInstance() {
        if (instance == null) {
            instance = new CameraUtils();
        }
        return instance;
    }

    /**
     * The clockwise rotation, in degrees, that makes the preview of {@code cameraId} upright on
     * the current display (front cameras are mirrored, hence the different formula).
     */
    public int getDisplayOrientation(Context context, int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        try {
            Camera.getCameraInfo(cameraId, info);
        } catch (RuntimeException e) {
            // Camera.getCameraInfo throws for an invalid id; a fixed 90 is returned instead of
            // failing.
            return 90;
        }
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int rotation = windowManager.getDefaultDisplay().getRotation();
        // A rotation value outside the four cases keeps 0.
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // For example, a front camera mounted at 270 on a display rotated 90 gives
            // (270+90)%360 = 0, then 0; a back camera at 90 with rotation 0 gives 90.
            int result = (info.orientation + degrees) % 360;
            return (360 - result) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    /**
     * The largest size no wider than {@code maxWidth} whose aspect ratio (long side / short side)
     * is closest to {@code ratio}. Falls back to the first size when none is narrow enough.
     */
    public Camera.Size getOptimalSize(List<Camera.Size> sizes, int maxWidth, float ratio) {
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        Camera.Size best = null;
        float bestDiff = Float.MAX_VALUE;
        for (Camera.Size size : sizes) {
            int longSide = Math.max(size.width, size.height);
            int shortSide = Math.min(size.width, size.height);
            // Comparing long side to short side treats portrait and landscape sizes alike; sizes
            // over the cap, or with a zero side, are skipped.
            if (longSide > maxWidth || shortSide == 0) {
                continue;
            }
            // For example, 1280x720 has ratio 1.777, so its diff against 16/9 is about 0.
            float diff = Math.abs(longSide / (float) shortSide - ratio);
            // A new size wins only if it is more than 0.01 closer; within 0.01 the larger area
            // wins, so 1920x1080 beats 1280x720 when both fit under the cap.
            if (best == null || diff < bestDiff - 0.01f
                    || (Math.abs(diff - bestDiff) <= 0.01f && size.width * size.height > best.width * best.height)) {
                best = size;
                bestDiff = diff;
            }
        }
        // The fallback is the first size even when it exceeds maxWidth.
        return best != null ? best : sizes.get(0);
    }

    public boolean isSupported(List<String> values, String value) {
        // A null list counts as no support.
        return values != null && values.contains(value);
    }
}
