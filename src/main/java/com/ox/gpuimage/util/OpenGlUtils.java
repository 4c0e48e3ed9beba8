/*
 * Static GLES 2.0 helpers that issue GL calls directly, so they must run on a thread with a
 * current GL context. loadProgram builds on loadShader, the two texture makers leave their new
 * texture bound to its target, and createFloatBuffer turns Java arrays such as CUBE into buffers
 * that vertex attribute calls can read. Failures come back as 0 with the GL info log written to
 * Logcat, not as exceptions.
 */
package com.ox.gpuimage.util;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Small GLES 2.0 helpers: shader programs, bitmap textures and float buffers.
 */
public class OpenGlUtils {
    private static final String TAG = "OpenGlUtils";
    /**
     * Passed to loadTexture to ask for a new texture instead of reusing an existing one.
     */
    public static final int NO_TEXTURE = -1;

    /**
     * Full-viewport quad in the order bottom-left, bottom-right, top-left, top-right.
     */
    public static final float[] CUBE = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,
    };

    private OpenGlUtils() {
    }

    /**
     * Uploads the bitmap to a new texture, or into usedTexId when it is a texture already.
     * Returns the texture id; the bitmap is recycled when recycle is true.
     */
    public static int loadTexture(Bitmap img, int usedTexId, boolean recycle) {
        int[] textures = new int[1];
        if (usedTexId == NO_TEXTURE) {
            GLES20.glGenTextures(1, textures, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            // GLES 2.0 samples a non-power-of-two texture only with clamp-to-edge wrapping and a
            // non-mipmap filter, so these settings let bitmaps of any size draw.
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, img, 0);
        } else {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, usedTexId);
            // Keeps the texture's existing parameters; texImage2D reallocates storage, so a bitmap
            // of a different size replaces the old one.
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, img, 0);
            textures[0] = usedTexId;
        }
        // Recycling comes after the upload; the bitmap cannot be drawn or read afterwards.
        if (recycle) {
            img.recycle();
        }
        return textures[0];
    }

    /**
     * A new external (OES) texture for a SurfaceTexture.
     */
    public static int createOESTexture() {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        int target = 0x8D65; // GLES11Ext.GL_TEXTURE_EXTERNAL_OES
        GLES20.glBindTexture(target, textures[0]);
        // External textures accept only linear or nearest filtering and clamp-to-edge wrapping, so
        // these are the settings that apply.
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        return textures[0];
    }

    public static int loadShader(String source, int type) {
        int[] compiled = new int[1];
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        // A failed compile returns 0, the value loadProgram checks for; the info log is read
        // before the shader object is deleted.
        if (compiled[0] == 0) {
            Log.e(TAG, "Compilation\n" + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    /**
     * Compiles and links the two shaders; returns 0 when either fails.
     */
    public static int loadProgram(String vertexSource, String fragmentSource) {
        int vertexShader = loadShader(vertexSource, GLES20.GL_VERTEX_SHADER);
        if (vertexShader == 0) {
            Log.e(TAG, "Vertex Shader Failed");
            return 0;
        }
        int fragmentShader = loadShader(fragmentSource, GLES20.GL_FRAGMENT_SHADER);
        if (fragmentShader == 0) {
            Log.e(TAG, "Fragment Shader Failed");
            // Deleted so that a failed fragment compile does not leave the vertex shader behind.
            GLES20.glDeleteShader(vertexShader);
            return 0;
        }
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        int[] link = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, link, 0);
        // Shaders attached to a program are only flagged for deletion and are freed with the
        // program, so they can go as soon as linking ends, whether it succeeded or not.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        if (link[0] <= 0) {
            Log.e(TAG, "Linking Failed\n" + GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            return 0;
        }
        return program;
    }

    /**
     * A direct, native-ordered buffer holding the values, positioned at 0.
     */
    public static FloatBuffer createFloatBuffer(float[] values) {
        // Four bytes per float, e.g. 32 bytes for CUBE's 8 values; GL reads vertex data only from
        // direct buffers in native byte order.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
