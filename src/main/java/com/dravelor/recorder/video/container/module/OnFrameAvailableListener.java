package com.dravelor.recorder.video.container.module;

import android.graphics.Bitmap;

/**
 * Told each frame that a FrameSequence delivers while it plays. android-gif-drawable has no
 * per-frame bitmap callback, so this is the project's own.
 */
public interface OnFrameAvailableListener {
    /** The frame to show now; may be null when the frame is not decoded yet. */
    void onFrameAvailable(Bitmap frame);
}
