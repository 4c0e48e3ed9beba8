/*
 * Draws a video frame from an external texture after turning it upright, cropping it and turning
 * it by the user's rotation. All three steps are done by choosing the four texture coordinates of
 * the output quad, not by extra passes. Each draw first reads the background settings under a
 * lock, uploads the background texture again on the GL thread when they changed, and draws it with
 * an inner plain filter. It then computes the crop coordinates and hands them to the OES draw in
 * place of the incoming ones. setBgBitmap may be called from any thread; everything else runs on
 * the GL thread.
 */
package com.ox.gpuimage;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.opengl.GLES20;

import com.dravelor.recorder.floatmenu.FloatBallManager;
import com.ox.gpuimage.util.OpenGlUtils;
import com.ox.gpuimage.util.TextureRotationUtil;

import java.nio.FloatBuffer;

/**
 * The video editor's OES filter. It turns the frame upright, crops it and turns it by the
 * user's rotation, and can draw a background bitmap (the editor's canvas) behind it.
 * <ul>
 * <li>Source rotation: the rotation set on the filter, or when none was set the source degrees
 * the editor player publishes in FloatBallManager.sLastX.</li>
 * <li>Crop: FloatBallManager.sNormalizedRect (0..1 of the upright frame, y down), ignored while
 * the crop screen is dragging (FloatBallManager.sDragging), which shows the whole frame.</li>
 * <li>User rotation: FloatBallManager.sLastY, clockwise, applied after the crop.</li>
 * </ul>
 */
public class GPUImageCropBgOESFilter extends GPUImageOESFilter {
    /**
     * Inner 2D filter that draws the background; its init, size and destroy follow this filter's,
     * and the object also serves as the lock for the three background fields.
     */
    private final GPUImageFilter bgFilter = new GPUImageFilter();
    /**
     * Upright bitmap-order coordinates, so the uploaded background is sampled without rotation or
     * flip.
     */
    private final FloatBuffer bgTextureBuffer =
            OpenGlUtils.createFloatBuffer(TextureRotationUtil.getRotation(Rotation.NORMAL, false, false));
    /**
     * Reused on every draw to hold the eight coordinates from computeTextureCoordinates.
     */
    private final FloatBuffer cropTextureBuffer = OpenGlUtils.createFloatBuffer(new float[8]);
    private Bitmap bgBitmap;
    private boolean bgChanged;
    private boolean bgEnabled;
    /**
     * GL texture made from bgBitmap, owned here and replaced or deleted only on the GL thread.
     */
    private int bgTexture = OpenGlUtils.NO_TEXTURE;

    public GPUImageCropBgOESFilter() {
        super();
    }

    /**
     * The canvas bitmap drawn behind the video; enabled turns the background on or off. null
     * removes it.
     */
    public void setBgBitmap(Bitmap bitmap, boolean enabled) {
        // Only flags the change; the upload waits for the next draw, because this may run off the
        // GL thread.
        synchronized (bgFilter) {
            bgBitmap = bitmap;
            // A null bitmap always disables the background, so drawBackground never dereferences
            // null while enabled is set.
            bgEnabled = enabled && bitmap != null;
            bgChanged = true;
        }
    }

    @Override
    public void onInit() {
        super.onInit();
        bgFilter.init();
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        bgFilter.onOutputSizeChanged(width, height);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        bgFilter.destroy();
        deleteBgTexture();
    }

    private void deleteBgTexture() {
        if (bgTexture != OpenGlUtils.NO_TEXTURE) {
            GLES20.glDeleteTextures(1, new int[]{bgTexture}, 0);
            bgTexture = OpenGlUtils.NO_TEXTURE;
        }
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        // Before init bgFilter has no program, so the background is skipped; super.onDraw then
        // returns early as well.
        if (isInitialized()) {
            drawBackground(cubeBuffer);
        }
        // The incoming textureBuffer is ignored: the filter's own rotation enters through the
        // source angle in computeTextureCoordinates instead.
        cropTextureBuffer.clear();
        cropTextureBuffer.put(computeTextureCoordinates());
        cropTextureBuffer.position(0);
        super.onDraw(textureId, cubeBuffer, cropTextureBuffer);
    }

    private void drawBackground(FloatBuffer cubeBuffer) {
        Bitmap bitmap;
        boolean enabled;
        boolean changed;
        // The flag is copied and cleared in one locked step, so a setBgBitmap racing with this
        // draw is picked up on the next draw rather than lost.
        synchronized (bgFilter) {
            bitmap = bgBitmap;
            enabled = bgEnabled;
            changed = bgChanged;
            bgChanged = false;
        }
        if (changed) {
            // On any change the old texture goes first; a recycled bitmap then leaves no
            // background until the next setBgBitmap.
            deleteBgTexture();
            if (enabled && !bitmap.isRecycled()) {
                // The false flag leaves the bitmap unrecycled, so the caller keeps owning it.
                bgTexture = OpenGlUtils.loadTexture(bitmap, OpenGlUtils.NO_TEXTURE, false);
            }
        }
        if (enabled && bgTexture != OpenGlUtils.NO_TEXTURE) {
            // Drawn with the same quad before the frame, so the frame is drawn over it.
            bgFilter.onDraw(bgTexture, cubeBuffer, bgTextureBuffer);
        }
    }

    /**
     * Texture coordinates (bitmap order) of the output corners bottom-left, bottom-right,
     * top-left, top-right.
     */
    private float[] computeTextureCoordinates() {
        // An explicit filter rotation wins; with NORMAL the sLastX degrees are used.
        int source = getRotation() != Rotation.NORMAL ? getRotation().asInt() : FloatBallManager.sLastX;
        int user = FloatBallManager.sLastY;
        RectF crop = FloatBallManager.sDragging || FloatBallManager.sNormalizedRect == null
                ? new RectF(0, 0, 1, 1) : FloatBallManager.sNormalizedRect;
        float[][] corners = {{0, 1}, {1, 1}, {0, 0}, {1, 0}};
        float[] result = new float[8];
        // Each corner is mapped backwards: undo the user rotation to get a point of the cropped
        // image, scale it into the crop rectangle of the upright frame, then undo the source
        // rotation to reach the stored frame. Example: user 90, full crop, source 0 sends
        // bottom-left (0,1) to (1,1), the frame's bottom-right, which is where that corner lands
        // after a clockwise quarter turn.
        for (int i = 0; i < 4; i++) {
            float[] p = unrotate(corners[i][0], corners[i][1], user);
            // Example: crop left 0.25 and right 0.75 with no rotations sends u 0 to 0.25 and u 1
            // to 0.75.
            p[0] = crop.left + p[0] * (crop.right - crop.left);
            p[1] = crop.top + p[1] * (crop.bottom - crop.top);
            p = unrotate(p[0], p[1], source);
            result[i * 2] = p[0];
            result[i * 2 + 1] = p[1];
        }
        return result;
    }

    /**
     * Maps a point of an image turned clockwise by degrees back to the unturned image (unit
     * square, y down).
     */
    private static float[] unrotate(float u, float v, int degrees) {
        // Normalises to whole quarter turns in 0..3: -90 gives 3, 450 gives 1, and 45 truncates to
        // 0.
        int turns = ((degrees % 360) + 360) % 360 / 90;
        for (int i = 0; i < turns; i++) {
            // One quarter-turn step maps (u, v) to (v, 1 - u); for example (0,0) becomes (0,1),
            // because a clockwise turn moves the bottom-left corner to the top-left.
            float nu = v;
            float nv = 1 - u;
            u = nu;
            v = nv;
        }
        return new float[]{u, v};
    }
}
