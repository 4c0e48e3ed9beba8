package com.dravelor.recorder.camera;

import android.hardware.Camera;

public class CameraOpener {
    /**
     * Mở máy ảnh
     *
     * @param cameraId Camera ID
     * @return Camera object, return null if turning on failed
     */
    public static Camera openCamera(int cameraId) {
        Camera camera = null;
        // Any exception from Camera.open, such as a busy camera or an unknown id, is swallowed and
        // null is returned.
        try {
            camera = Camera.open(cameraId);
        } catch (Exception e) {
        }
        return camera;
    }
}
