/*
 * Owns the GL side of drawing: the filter, plus either the external texture and its SurfaceTexture
 * in video mode or one uploaded bitmap texture in image mode, plus shared quad and
 * texture-coordinate buffers. Setters called off the GL thread either queue GL work with runOnDraw
 * or only rewrite buffers. Each draw clears, runs the queued work, then passes the SurfaceTexture
 * transform to the filter and draws the OES texture, or else draws the image texture. The video
 * path rewrites the texture coordinates every frame with the plain rotation, so scale types only
 * affect images. Setup must come first: onSurfaceCreated, then onSurfaceChanged, then frames.
 */
package com.ox.gpuimage;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.ox.gpuimage.util.OpenGlUtils;
import com.ox.gpuimage.util.TextureRotationUtil;

import java.nio.FloatBuffer;
import java.util.LinkedList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws a filter into the current EGL surface.
 * <p>
 * Video mode (a callback is given): onSurfaceCreated makes an external texture and a
 * SurfaceTexture for a decoder or player to draw into and hands it to the callback; every new
 * frame is reported through onFrameAvailable. Each draw latches the newest frame and draws it
 * through the filter.
 * <p>
 * Image mode (no callback): setImageBitmap uploads a bitmap that is drawn through the filter,
 * scaled into the output by the scale type.
 * <p>
 * Used either as the GLSurfaceView.Renderer of a GLSurfaceView (onDrawFrame(GL10) uses the
 * frame's own timestamp) or driven by hand on a thread with a current EGL context
 * (onSurfaceCreated/onSurfaceChanged with null GL arguments, onDrawFrame(long ms),
 * onSurfaceDestroy).
 */
public class GPUImageRenderer implements GLSurfaceView.Renderer, SurfaceTexture.OnFrameAvailableListener {
    /**
     * GL work queued from other threads, run in order at the start of each draw.
     */
    private final LinkedList<Runnable> runOnDraw = new LinkedList<>();
    private final FloatBuffer cubeBuffer = OpenGlUtils.createFloatBuffer(OpenGlUtils.CUBE);
    /**
     * Shared by both modes: adjustImageScaling rewrites it, and in video mode updateTextureBuffer
     * rewrites it on every draw.
     */
    private final FloatBuffer textureBuffer = OpenGlUtils.createFloatBuffer(TextureRotationUtil.TEXTURE_NO_ROTATION);
    /**
     * Scratch array refilled from the SurfaceTexture on each draw.
     */
    private final float[] transformMatrix = new float[16];
    private final IRenderCallback callback;
    private final boolean requestRenderOnFrame;
    private GPUImageFilter filter;
    private SurfaceTexture surfaceTexture;
    /**
     * External texture behind surfaceTexture; created and deleted together with it.
     */
    private int oesTexture = OpenGlUtils.NO_TEXTURE;
    private int imageTexture = OpenGlUtils.NO_TEXTURE;
    private int imageWidth;
    private int imageHeight;
    private int outputWidth;
    private int outputHeight;
    private GPUImage.ScaleType scaleType = GPUImage.ScaleType.CENTER_CROP;
    /**
     * Clear colour, applied only in onSurfaceCreated, so a change takes effect when the surface is
     * next created.
     */
    private float bgRed, bgGreen, bgBlue;
    private GLSurfaceView glSurfaceView;

    /**
     * @param requestRenderOnFrame when true (preview on a GLSurfaceView) every new frame also
     *                             requests a render of the view set with setGLSurfaceView
     */
    public GPUImageRenderer(GPUImageFilter filter, IRenderCallback callback, boolean requestRenderOnFrame) {
        this.filter = filter;
        this.callback = callback;
        this.requestRenderOnFrame = requestRenderOnFrame;
    }

    public GPUImageRenderer(GPUImageFilter filter) {
        this(filter, null, false);
    }

    void setGLSurfaceView(GLSurfaceView view) {
        this.glSurfaceView = view;
    }

    @Override
    public void onSurfaceCreated(GL10 unused, EGLConfig config) {
        GLES20.glClearColor(bgRed, bgGreen, bgBlue, 1);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        if (filter != null) {
            filter.init();
        }
        if (callback != null) {
            // A recreated surface drops the previous SurfaceTexture and its texture first, and the
            // callback receives the new one.
            releaseSurfaceTexture();
            oesTexture = OpenGlUtils.createOESTexture();
            surfaceTexture = new SurfaceTexture(oesTexture);
            surfaceTexture.setOnFrameAvailableListener(this);
            callback.onSurfaceTextureCreated(surfaceTexture);
        }
    }

    @Override
    public void onSurfaceChanged(GL10 unused, int width, int height) {
        outputWidth = width;
        outputHeight = height;
        GLES20.glViewport(0, 0, width, height);
        if (filter != null) {
            // The program is made current before resizing, so a filter that sets uniforms there
            // targets its own program.
            GLES20.glUseProgram(filter.getProgram());
            filter.onOutputSizeChanged(width, height);
        }
        // Recomputed because image fitting depends on the output size.
        adjustImageScaling();
    }

    @Override
    public void onDrawFrame(GL10 unused) {
        long timeMs = 0;
        if (surfaceTexture != null) {
            try {
                surfaceTexture.updateTexImage();
                // getTimestamp is in nanoseconds, so 33366666 ns becomes 33 ms; if the latch
                // fails, timeMs stays 0.
                timeMs = surfaceTexture.getTimestamp() / 1000000L;
            } catch (RuntimeException e) {
                // The SurfaceTexture was released or abandoned; draw what is there.
            }
        }
        draw(timeMs);
    }

    /**
     * Latches the newest frame and draws it with the given presentation time in milliseconds.
     */
    public void onDrawFrame(long presentationTimeMs) {
        if (surfaceTexture != null) {
            try {
                // The caller's time is used instead of the frame's own timestamp.
                surfaceTexture.updateTexImage();
            } catch (RuntimeException e) {
                // The SurfaceTexture was released or abandoned; draw what is there.
            }
        }
        draw(presentationTimeMs);
    }

    private void draw(long timeMs) {
        // Cleared even when there is nothing to draw, so a missing filter or image leaves just the
        // clear colour.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        // Queued filter swaps and image uploads run before the filter is used.
        runAll();
        if (filter == null) {
            return;
        }
        if (surfaceTexture != null) {
            // Must come after updateTexImage, which sets this matrix for the frame just latched.
            surfaceTexture.getTransformMatrix(transformMatrix);
            if (filter instanceof GPUImageOESFilter) {
                ((GPUImageOESFilter) filter).setTextureTransformMatrix(transformMatrix);
            } else if (filter instanceof GPUImageFilterGroup) {
                ((GPUImageFilterGroup) filter).setTextureTransformMatrix(transformMatrix);
            }
            // Replaces any image-mode coordinates with the filter's rotation alone.
            updateTextureBuffer();
            filter.onDraw(oesTexture, cubeBuffer, textureBuffer, timeMs);
        } else if (imageTexture != OpenGlUtils.NO_TEXTURE) {
            filter.onDraw(imageTexture, cubeBuffer, textureBuffer, timeMs);
        }
    }

    private void updateTextureBuffer() {
        textureBuffer.clear();
        textureBuffer.put(TextureRotationUtil.getRotation(filter.getRotation(), false, false)).position(0);
    }

    @Override
    public void onFrameAvailable(SurfaceTexture st) {
        if (callback != null) {
            // The nanosecond timestamp divided by 1000 gives microseconds: 33366666 ns becomes
            // 33366.
            callback.onFrameAvailable(st.getTimestamp() / 1000L);
        }
        if (requestRenderOnFrame && glSurfaceView != null) {
            glSurfaceView.requestRender();
        }
    }

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    /**
     * Releases the filter, the SurfaceTexture and the textures. Must run on the GL thread.
     */
    public void onSurfaceDestroy() {
        if (filter != null && filter.isInitialized()) {
            // Destroyed only if initialised, so a second call skips it.
            filter.destroy();
        }
        releaseSurfaceTexture();
        deleteImage();
    }

    private void releaseSurfaceTexture() {
        if (surfaceTexture != null) {
            // The listener is removed before release so no frame callback arrives for a released
            // SurfaceTexture.
            surfaceTexture.setOnFrameAvailableListener(null);
            surfaceTexture.release();
            surfaceTexture = null;
        }
        if (oesTexture != OpenGlUtils.NO_TEXTURE) {
            GLES20.glDeleteTextures(1, new int[]{oesTexture}, 0);
            oesTexture = OpenGlUtils.NO_TEXTURE;
        }
    }

    /**
     * Swaps the filter on the GL thread; the old one is destroyed and the new one initialised
     * and sized.
     */
    public void setFilter(final GPUImageFilter newFilter) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GPUImageFilter old = filter;
                filter = newFilter;
                // Setting the current filter again keeps it alive instead of destroying it.
                if (old != null && old != newFilter && old.isInitialized()) {
                    old.destroy();
                }
                if (!filter.isInitialized()) {
                    filter.init();
                }
                GLES20.glUseProgram(filter.getProgram());
                // Sized with the last output size, so a filter set before onSurfaceChanged gets 0
                // by 0 until onSurfaceChanged sizes it.
                filter.onOutputSizeChanged(outputWidth, outputHeight);
            }
        });
    }

    public GPUImageFilter getFilter() {
        return filter;
    }

    public void setRotation(Rotation rotation) {
        if (filter != null) {
            filter.setRotation(rotation);
        }
        // Rerun because a quarter turn swaps the image's width and height for fitting.
        adjustImageScaling();
    }

    public void setScaleType(GPUImage.ScaleType scaleType) {
        this.scaleType = scaleType;
        adjustImageScaling();
    }

    public void setBackgroundColor(float red, float green, float blue) {
        bgRed = red;
        bgGreen = green;
        bgBlue = blue;
    }

    /**
     * Uploads the bitmap on the GL thread; it is drawn from the next frame on. The bitmap is not
     * recycled.
     */
    public void setImageBitmap(final Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                // The current texture id is handed back to loadTexture, which gets NO_TEXTURE on
                // the first upload.
                imageTexture = OpenGlUtils.loadTexture(bitmap, imageTexture, false);
                imageWidth = bitmap.getWidth();
                imageHeight = bitmap.getHeight();
                adjustImageScaling();
            }
        });
    }

    /**
     * Drops the uploaded image. Must run on the GL thread.
     */
    public void deleteImage() {
        if (imageTexture != OpenGlUtils.NO_TEXTURE) {
            GLES20.glDeleteTextures(1, new int[]{imageTexture}, 0);
            imageTexture = OpenGlUtils.NO_TEXTURE;
        }
        // Zero sizes turn off image fitting, so adjustImageScaling falls back to the full quad.
        imageWidth = 0;
        imageHeight = 0;
    }

    /**
     * In image mode fits the bitmap into the output: CENTER_INSIDE shrinks the quad, CENTER_CROP
     * crops the texture. Video mode always fills the output.
     */
    private void adjustImageScaling() {
        // Cloned so scaling never writes into the shared CUBE constant.
        float[] cube = OpenGlUtils.CUBE.clone();
        float[] texture = TextureRotationUtil.getRotation(filter == null ? Rotation.NORMAL : filter.getRotation(), false, false);
        // Fitting happens only in image mode with all sizes known; otherwise the full quad and the
        // plain rotated coordinates are written.
        if (surfaceTexture == null && imageWidth > 0 && imageHeight > 0 && outputWidth > 0 && outputHeight > 0) {
            Rotation rotation = filter == null ? Rotation.NORMAL : filter.getRotation();
            float w = imageWidth;
            float h = imageHeight;
            // A quarter turn shows the image sideways, so its width and height swap.
            if (rotation == Rotation.ROTATION_90 || rotation == Rotation.ROTATION_270) {
                w = imageHeight;
                h = imageWidth;
            }
            // Example: a 1000x500 image on a 500x500 output gives ratio max(0.5, 1) = 1,
            // ratioWidth 2 and ratioHeight 1.
            float ratio = Math.max(outputWidth / w, outputHeight / h);
            float ratioWidth = Math.round(w * ratio) / (float) outputWidth;
            float ratioHeight = Math.round(h * ratio) / (float) outputHeight;
            if (scaleType == GPUImage.ScaleType.CENTER_INSIDE) {
                // Same example: fit = 0.5, so sx = 1 and sy = 0.5, and the quad covers the middle
                // half of the height with bars above and below.
                float fit = Math.min(outputWidth / w, outputHeight / h);
                float sx = w * fit / outputWidth;
                float sy = h * fit / outputHeight;
                for (int i = 0; i < cube.length; i += 2) {
                    cube[i] *= sx;
                    cube[i + 1] *= sy;
                }
            } else {
                // Same example: dx = (1 - 1/2) / 2 = 0.25, so u runs from 0.25 to 0.75 and the
                // middle half of the width fills the output; dy = 0.
                float dx = (1 - 1 / ratioWidth) / 2;
                float dy = (1 - 1 / ratioHeight) / 2;
                for (int i = 0; i < texture.length; i += 2) {
                    texture[i] = addDistance(texture[i], dx);
                    texture[i + 1] = addDistance(texture[i + 1], dy);
                }
            }
        }
        synchronized (cubeBuffer) {
            cubeBuffer.clear();
            // position(0) rewinds after put, so the next draw reads all eight floats.
            cubeBuffer.put(cube).position(0);
            textureBuffer.clear();
            textureBuffer.put(texture).position(0);
        }
    }

    private static float addDistance(float coordinate, float distance) {
        // Treats each coordinate as an edge value: 0 moves inward to distance, anything else to 1
        // - distance.
        return coordinate == 0.0f ? distance : 1 - distance;
    }

    public int getOutputWidth() {
        return outputWidth;
    }

    public int getOutputHeight() {
        return outputHeight;
    }

    void runOnDraw(Runnable runnable) {
        synchronized (runOnDraw) {
            runOnDraw.add(runnable);
        }
    }

    private void runAll() {
        // Same pattern as the filters' queue: each task is taken under the lock and run outside
        // it, so tasks can queue more.
        while (true) {
            Runnable r;
            synchronized (runOnDraw) {
                if (runOnDraw.isEmpty()) {
                    return;
                }
                r = runOnDraw.removeFirst();
            }
            r.run();
        }
    }
}
