/*
 * Chains filters through offscreen render targets. onOutputSizeChanged gives every filter but the
 * last an RGBA framebuffer of the output size, and each draw walks the list, feeding one filter's
 * framebuffer texture to the next. The framebuffer the caller had bound is read at the start of
 * each draw and restored for the last filter, so the group can itself be drawn into another
 * framebuffer. The group has no program of its own: init, size, destroy and texture-transform
 * calls are forwarded to the children. Children added later are initialised and given framebuffers
 * on the next draw.
 */
package com.ox.gpuimage;

import android.opengl.GLES20;

import com.ox.gpuimage.util.OpenGlUtils;
import com.ox.gpuimage.util.TextureRotationUtil;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs filters one after another. Every filter but the last draws into its own framebuffer
 * texture, which is the next filter's input; the last draws into whatever framebuffer was bound
 * when the group was drawn. The first filter gets the group's input texture and texture
 * coordinates (so the rotation applies to it), later filters get their framebuffer's image
 * unrotated.
 */
public class GPUImageFilterGroup extends GPUImageFilter {
    private final List<GPUImageFilter> filters = new ArrayList<>();
    /**
     * One framebuffer per filter except the last, index i holding filter i's output; null when
     * there are fewer than two filters or no size yet.
     */
    private int[] frameBuffers;
    private int[] frameBufferTextures;
    /**
     * Last output size, kept so the framebuffers can be rebuilt when the filter list changes
     * between draws.
     */
    private int frameBufferWidth;
    private int frameBufferHeight;
    // Framebuffer textures are stored bottom row first, so the coordinates are the bitmap-order
    // ones flipped vertically.
    private final FloatBuffer frameBufferTextureBuffer =
            OpenGlUtils.createFloatBuffer(TextureRotationUtil.getRotation(Rotation.NORMAL, false, true));

    public GPUImageFilterGroup() {
        super();
    }

    public GPUImageFilterGroup(List<GPUImageFilter> filters) {
        super();
        if (filters != null) {
            // The filters are copied, so later changes to the given list do not affect the group.
            this.filters.addAll(filters);
        }
    }

    public void addFilter(GPUImageFilter filter) {
        if (filter != null) {
            filters.add(filter);
        }
    }

    public List<GPUImageFilter> getFilters() {
        // This is the live list; filters added through it are initialised and given framebuffers
        // at the next draw, like those from addFilter.
        return filters;
    }

    @Override
    public void onInit() {
        // Only the children are initialised; super.onInit is not called, so the group loads no
        // shader program.
        for (GPUImageFilter filter : filters) {
            filter.init();
        }
    }

    @Override
    public void onDestroy() {
        // Framebuffers are deleted before the children, which are destroyed in list order.
        destroyFramebuffers();
        for (GPUImageFilter filter : filters) {
            filter.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        frameBufferWidth = width;
        frameBufferHeight = height;
        // Old targets are dropped first so a resize never leaves them allocated.
        if (frameBuffers != null) {
            destroyFramebuffers();
        }
        for (GPUImageFilter filter : filters) {
            filter.onOutputSizeChanged(width, height);
        }
        // Example: three filters need two framebuffers. Filter 0 draws into the first, filter 1
        // reads it and draws into the second, and filter 2 reads that and draws to the caller's
        // target. A single filter needs none.
        int count = filters.size() - 1;
        if (count > 0) {
            frameBuffers = new int[count];
            frameBufferTextures = new int[count];
            for (int i = 0; i < count; i++) {
                GLES20.glGenFramebuffers(1, frameBuffers, i);
                GLES20.glGenTextures(1, frameBufferTextures, i);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, frameBufferTextures[i]);
                // Null data only allocates storage of the output size; clamping keeps edge
                // sampling from wrapping round.
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                        GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[i]);
                GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                        GLES20.GL_TEXTURE_2D, frameBufferTextures[i], 0);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
                // Both bindings are reset so creating targets does not disturb later drawing.
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            }
        }
    }

    private void destroyFramebuffers() {
        if (frameBufferTextures != null) {
            GLES20.glDeleteTextures(frameBufferTextures.length, frameBufferTextures, 0);
            frameBufferTextures = null;
        }
        if (frameBuffers != null) {
            GLES20.glDeleteFramebuffers(frameBuffers.length, frameBuffers, 0);
            frameBuffers = null;
        }
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        onDraw(textureId, cubeBuffer, textureBuffer, 0);
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer, long presentationTime) {
        // The group has no program, so queued tasks run without one being made current.
        runPendingOnDrawTasks();
        if (!isInitialized() || filters.isEmpty()) {
            return;
        }
        int[] bound = new int[1];
        // Read before any rebuild below, which leaves framebuffer 0 bound, so the last filter
        // draws into the caller's target.
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, bound, 0);
        for (GPUImageFilter filter : filters) {
            // Children added after the group was initialised get their program here, on the GL
            // thread.
            if (!filter.isInitialized()) {
                filter.init();
            }
        }
        // A list that grew or shrank since the last size leaves the framebuffer count wrong, so
        // everything is rebuilt with the stored size; while the width is still 0 nothing is built.
        if (frameBufferWidth > 0
                && (frameBuffers == null ? 0 : frameBuffers.length) != filters.size() - 1) {
            onOutputSizeChanged(frameBufferWidth, frameBufferHeight);
        }
        int previousTexture = textureId;
        int size = filters.size();
        for (int i = 0; i < size; i++) {
            GPUImageFilter filter = filters.get(i);
            boolean last = i == size - 1;
            // Only the first filter gets the caller's coordinates, and with them any rotation;
            // later ones read upright framebuffer images.
            FloatBuffer coords = i == 0 ? textureBuffer : frameBufferTextureBuffer;
            if (!last && frameBuffers != null) {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[i]);
                // Cleared to transparent so nothing from the previous frame remains where the
                // filter draws nothing.
                GLES20.glClearColor(0, 0, 0, 0);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                filter.onDraw(previousTexture, cubeBuffer, coords, presentationTime);
                // This filter's output becomes the next filter's input.
                previousTexture = frameBufferTextures[i];
            } else {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, bound[0]);
                filter.onDraw(previousTexture, cubeBuffer, coords, presentationTime);
            }
        }
    }

    /**
     * Passes the SurfaceTexture transform on to the first filter when it reads an external
     * texture.
     */
    public void setTextureTransformMatrix(float[] matrix) {
        if (!filters.isEmpty()) {
            GPUImageFilter first = filters.get(0);
            // Only the first filter reads the SurfaceTexture; nested groups pass the matrix down
            // the same way.
            if (first instanceof GPUImageOESFilter) {
                ((GPUImageOESFilter) first).setTextureTransformMatrix(matrix);
            } else if (first instanceof GPUImageFilterGroup) {
                ((GPUImageFilterGroup) first).setTextureTransformMatrix(matrix);
            }
        }
    }

    /**
     * True when the first filter reads an external (OES) texture.
     */
    public boolean isExternalInput() {
        if (filters.isEmpty()) {
            return false;
        }
        GPUImageFilter first = filters.get(0);
        if (first instanceof GPUImageFilterGroup) {
            return ((GPUImageFilterGroup) first).isExternalInput();
        }
        return first instanceof GPUImageOESFilter;
    }
}
