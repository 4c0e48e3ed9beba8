/*
 * Composites a time-varying bitmap over each frame. The input is drawn first through the inherited
 * 2D program. The subclass's bitmap for the frame's time is then uploaded into one reused texture
 * and drawn over the whole output with that same program and premultiplied alpha blending. The
 * overlay texture is owned here, kept across frames, and deleted in onDestroy or when the bitmap
 * size changes.
 */
package com.ox.gpuimage;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.ox.gpuimage.util.OpenGlUtils;
import com.ox.gpuimage.util.TextureRotationUtil;

import java.nio.FloatBuffer;

/**
 * Draws its input, then an overlay bitmap that changes with time over the whole frame. Each draw
 * asks getCurrentBitmap for the overlay of the presentation time (milliseconds); null draws the
 * input alone. The bitmap is expected premultiplied (as Android bitmaps are) and is stretched to
 * the output. With setNeedRecycle(true) each bitmap is recycled once it is uploaded.
 */
public abstract class GPUImageDynamicFilter extends GPUImageFilter {
    /**
     * Unflipped bitmap-order coordinates, so the overlay appears upright whatever coordinates the
     * input used.
     */
    private final FloatBuffer overlayTextureBuffer =
            OpenGlUtils.createFloatBuffer(TextureRotationUtil.getRotation(Rotation.NORMAL, false, false));
    private int overlayTexture = OpenGlUtils.NO_TEXTURE;
    /**
     * Size of the bitmap currently held in overlayTexture, used to tell whether the texture can be
     * kept.
     */
    private int overlayWidth;
    private int overlayHeight;
    private boolean needRecycle;

    public GPUImageDynamicFilter() {
        super();
    }

    public void setNeedRecycle(boolean needRecycle) {
        this.needRecycle = needRecycle;
    }

    /**
     * The overlay for the given presentation time in milliseconds, or null for none.
     */
    protected abstract Bitmap getCurrentBitmap(long timestamp);

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer, long presentationTime) {
        super.onDraw(textureId, cubeBuffer, textureBuffer);
        // super.onDraw returns early when not initialized, so the overlay is skipped too.
        if (!isInitialized()) {
            return;
        }
        Bitmap bitmap = getCurrentBitmap(presentationTime);
        // A recycled bitmap is treated like null, since it cannot be uploaded.
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        // The existing texture is passed back to loadTexture only while the size matches; a new
        // size deletes it first, so NO_TEXTURE is passed instead.
        if (overlayTexture != OpenGlUtils.NO_TEXTURE
                && (bitmap.getWidth() != overlayWidth || bitmap.getHeight() != overlayHeight)) {
            GLES20.glDeleteTextures(1, new int[]{overlayTexture}, 0);
            overlayTexture = OpenGlUtils.NO_TEXTURE;
        }
        // Size is read before uploading because with needRecycle the upload recycles the bitmap.
        overlayWidth = bitmap.getWidth();
        overlayHeight = bitmap.getHeight();
        overlayTexture = OpenGlUtils.loadTexture(bitmap, overlayTexture, needRecycle);

        GLES20.glEnable(GLES20.GL_BLEND);
        // Source factor ONE matches premultiplied colour: out = src + dst * (1 - srcAlpha).
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        // super.onDraw has already disabled its attribute arrays and unbound its input, so the
        // whole state is set up again here with the overlay's coordinates.
        GLES20.glUseProgram(getProgram());
        cubeBuffer.position(0);
        GLES20.glVertexAttribPointer(glAttribPosition, 2, GLES20.GL_FLOAT, false, 0, cubeBuffer);
        GLES20.glEnableVertexAttribArray(glAttribPosition);
        overlayTextureBuffer.position(0);
        GLES20.glVertexAttribPointer(glAttribTextureCoordinate, 2, GLES20.GL_FLOAT, false, 0, overlayTextureBuffer);
        GLES20.glEnableVertexAttribArray(glAttribTextureCoordinate);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, overlayTexture);
        GLES20.glUniform1i(glUniformTexture, 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(glAttribPosition);
        GLES20.glDisableVertexAttribArray(glAttribTextureCoordinate);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        // Blending is turned off again so later draws in the chain are not blended.
        GLES20.glDisable(GLES20.GL_BLEND);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (overlayTexture != OpenGlUtils.NO_TEXTURE) {
            GLES20.glDeleteTextures(1, new int[]{overlayTexture}, 0);
            overlayTexture = OpenGlUtils.NO_TEXTURE;
        }
    }
}
