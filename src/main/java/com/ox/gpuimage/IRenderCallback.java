package com.ox.gpuimage;

import android.graphics.SurfaceTexture;

/**
 * Callbacks of a video GPUImageRenderer.
 */
public interface IRenderCallback {
    /**
     * The renderer has made the SurfaceTexture that a decoder or player should draw into. Runs on
     * the GL thread.
     */
    void onSurfaceTextureCreated(SurfaceTexture surfaceTexture);

    /**
     * A new frame has arrived in the SurfaceTexture; the argument is its timestamp in
     * microseconds. Runs on the thread that delivers SurfaceTexture frame callbacks.
     */
    void onFrameAvailable(long timestampUs);
}
