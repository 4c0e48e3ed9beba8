/*
 * A callback with no arguments, so implementers receive no camera handle through it.
 */
package com.dravelor.recorder.camera;

/**
 * Told when the face-cam preview has opened its camera.
 */
public interface CameraOpenListener {
    void onCameraOpened();
}
