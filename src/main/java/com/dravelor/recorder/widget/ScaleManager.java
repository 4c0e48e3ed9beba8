/*
 * A single static helper turns view and video sizes into a TextureView transform. An unknown scale
 * type, or any size of zero or less, gives the identity matrix.
 */
package com.dravelor.recorder.widget;

import android.graphics.Matrix;

/**
 * Works out the transform that places a video frame inside a view.
 */
public class ScaleManager {

    public enum ScaleType {
        /** The whole frame is shown, centred, keeping its aspect ratio. */
        FIT_CENTER
    }

    /**
     * The matrix for a TextureView of viewWidth x viewHeight showing a videoWidth x videoHeight
     * frame. A TextureView stretches the frame to the view, so the matrix undoes that stretch on
     * one axis. Example: a 1000x1000 view with a 1920x1080 video scales y by 0.5625 about the
     * centre.
     */
    static Matrix getScaleMatrix(ScaleType scaleType, int viewWidth, int viewHeight, int videoWidth, int videoHeight) {
        Matrix matrix = new Matrix();
        if (viewWidth <= 0 || viewHeight <= 0 || videoWidth <= 0 || videoHeight <= 0) {
            return matrix;
        }
        if (scaleType == ScaleType.FIT_CENTER) {
            // scale is the uniform factor that fits the video inside the view. Dividing back by
            // the view size gives factors relative to the stretched frame, and one of them comes
            // out as 1. For example, a 1080x1920 view with a 1920x1080 video gives scale 0.5625,
            // scaleX 1 and scaleY about 0.316.
            float scale = Math.min((float) viewWidth / videoWidth, (float) viewHeight / videoHeight);
            float scaleX = videoWidth * scale / viewWidth;
            float scaleY = videoHeight * scale / viewHeight;
            // Pivoting at the view centre keeps the shrunken frame centred, with equal bars on
            // both sides.
            matrix.setScale(scaleX, scaleY, viewWidth / 2f, viewHeight / 2f);
        }
        return matrix;
    }
}
