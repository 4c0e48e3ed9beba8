/*
 * Couples a GPUImageRenderer with a GLSurfaceView and the current GPUImageFilter, forwarding
 * filter, rotation, scale type, images and background colour to the renderer. The video flag,
 * fixed at construction, picks an OES filter and a forwarding callback. Rotation is also kept
 * here, so a replacement filter gets it. Until setGLSurfaceView is called, requestRender does
 * nothing.
 */
package com.ox.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;

/**
 * Shows a filtered picture in a GLSurfaceView.
 * <p>
 * Video mode ({@code new GPUImage(context, true)}): the renderer makes a SurfaceTexture when the
 * view's surface comes up and hands it to the render callback, which connects a player to it;
 * each new frame is drawn through the filter.
 * <p>
 * Image mode ({@code new GPUImage(context, false)}): setImage uploads a bitmap that is drawn
 * through the filter with the scale type.
 * <p>
 * The view renders when dirty; a new video frame, setImage, deleteImage and requestRender ask
 * for a render.
 */
public class GPUImage {

    public enum ScaleType {CENTER_INSIDE, CENTER_CROP}

    private final Context context;
    private final boolean video;
    private final GPUImageRenderer renderer;
    private GLSurfaceView glSurfaceView;
    private GPUImageFilter filter;
    private IRenderCallback renderCallback;
    private Rotation rotation = Rotation.NORMAL;
    private Bitmap currentBitmap;
    private ScaleType scaleType = ScaleType.CENTER_CROP;

    public GPUImage(Context context, boolean video) {
        this.context = context;
        this.video = video;
        // Video mode starts with an OES filter, image mode with a plain GPUImageFilter.
        this.filter = video ? new GPUImageOESFilter() : new GPUImageFilter();
        IRenderCallback forward = null;
        if (video) {
            // The callback may be set after the view; the renderer asks for it only when the
            // surface comes up.
            forward = new IRenderCallback() {
                @Override
                public void onSurfaceTextureCreated(SurfaceTexture surfaceTexture) {
                    // The field is read once, so the null check and the call use the same
                    // callback.
                    IRenderCallback cb = renderCallback;
                    if (cb != null) {
                        cb.onSurfaceTextureCreated(surfaceTexture);
                    }
                }

                @Override
                public void onFrameAvailable(long timestampUs) {
                    IRenderCallback cb = renderCallback;
                    if (cb != null) {
                        cb.onFrameAvailable(timestampUs);
                    }
                }
            };
        }
        // Image mode hands the renderer no callback.
        renderer = new GPUImageRenderer(filter, forward, video);
    }

    public GPUImage(Context context) {
        this(context, false);
    }

    public boolean isVideo() {
        return video;
    }

    /**
     * Attaches the view: GLES 2, this renderer, render when dirty.
     */
    public void setGLSurfaceView(GLSurfaceView view) {
        glSurfaceView = view;
        renderer.setGLSurfaceView(view);
        // GLSurfaceView needs these settings before setRenderer, and setRenderer may be called
        // only once, so this method can run once per view.
        glSurfaceView.setEGLContextClientVersion(2);
        // 8 bits each for red, green, blue and alpha, a 16-bit depth buffer, no stencil.
        glSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        glSurfaceView.setRenderer(renderer);
        glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        glSurfaceView.requestRender();
    }

    public void setRenderCallback(IRenderCallback callback) {
        this.renderCallback = callback;
    }

    /**
     * Replaces the filter; the current rotation carries over. With render true a render is
     * requested.
     */
    public void setFilter(GPUImageFilter filter, boolean render) {
        this.filter = filter;
        filter.setRotation(rotation);
        renderer.setFilter(filter);
        // With render false, several changes can share one later render.
        if (render) {
            requestRender();
        }
    }

    public void setFilter(GPUImageFilter filter) {
        setFilter(filter, true);
    }

    public GPUImageFilter getFilter() {
        return filter;
    }

    /**
     * Clockwise rotation of the picture.
     */
    public void setRotation(Rotation rotation) {
        // Null becomes NORMAL; the filter and the renderer both receive it.
        this.rotation = rotation == null ? Rotation.NORMAL : rotation;
        filter.setRotation(this.rotation);
        renderer.setRotation(this.rotation);
        requestRender();
    }

    public Rotation getRotation() {
        return rotation;
    }

    /**
     * Background (canvas) bitmap drawn behind the video; only the crop/background filter draws
     * one.
     */
    public void setBgBitmap(Bitmap bitmap) {
        // Other filters drop the bitmap, but a render is still requested.
        if (filter instanceof GPUImageCropBgOESFilter) {
            ((GPUImageCropBgOESFilter) filter).setBgBitmap(bitmap, true);
        }
        requestRender();
    }

    public void setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
        renderer.setScaleType(scaleType);
        requestRender();
    }

    public ScaleType getScaleType() {
        return scaleType;
    }

    /**
     * Image mode: the bitmap to show. It is not recycled here.
     */
    public void setImage(Bitmap bitmap) {
        // Only the reference is kept here.
        currentBitmap = bitmap;
        renderer.setImageBitmap(bitmap);
        requestRender();
    }

    public Bitmap getCurrentBitmap() {
        return currentBitmap;
    }

    /**
     * Image mode: drops the shown image (on the GL thread) and clears the view.
     */
    public void deleteImage() {
        currentBitmap = null;
        // The reference here is cleared at once; the renderer drops its image only when the queued
        // task runs.
        renderer.runOnDraw(new Runnable() {
            @Override
            public void run() {
                renderer.deleteImage();
            }
        });
        requestRender();
    }

    public void setBackgroundColor(float red, float green, float blue) {
        // No render is requested here; the colour shows at the next render.
        renderer.setBackgroundColor(red, green, blue);
    }

    public void requestRender() {
        // Before setGLSurfaceView this does nothing.
        if (glSurfaceView != null) {
            glSurfaceView.requestRender();
        }
    }

    public GPUImageRenderer getRenderer() {
        return renderer;
    }

    public Context getContext() {
        return context;
    }
}
