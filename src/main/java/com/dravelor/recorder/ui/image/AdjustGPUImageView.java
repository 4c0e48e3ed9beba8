/*
 * Wraps GPUImage in a view. A GLSurfaceView filling this frame is created in the constructor and
 * handed to GPUImage, which then renders its image and filters there. Scale type and bitmap calls
 * are passed straight through.
 */
package com.dravelor.recorder.ui.image;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.ox.gpuimage.GPUImage;

/**
 * Shows the edited image through GPUImage on a GL surface that fills this frame.
 */
public class AdjustGPUImageView extends FrameLayout {

    private GLSurfaceView surfaceView;
    private GPUImage gpuImage;

    public AdjustGPUImageView(Context context) {
        this(context, null);
    }

    public AdjustGPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The same attrs go to the surface view, so XML attributes apply to it as well.
        surfaceView = new GLSurfaceView(context, attrs);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        gpuImage = new GPUImage(context);
        gpuImage.setGLSurfaceView(surfaceView);
    }

    public GPUImage getGPUImage() {
        return gpuImage;
    }

    public void setScaleType(GPUImage.ScaleType scaleType) {
        gpuImage.setScaleType(scaleType);
    }

    public void setImage(android.graphics.Bitmap bitmap) {
        gpuImage.setImage(bitmap);
    }
}
