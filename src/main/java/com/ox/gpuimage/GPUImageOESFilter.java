/*
 * Extends the base filter to sample an external texture. It binds to the OES target instead of
 * GL_TEXTURE_2D and adds a textureTransform uniform, fed from a 16-float matrix that starts as
 * identity. The matrix may be set from another thread; it is copied in and uploaded under a lock
 * on the array, and the upload happens during the draw once the program is current.
 */
package com.ox.gpuimage;

import android.opengl.GLES20;
import android.opengl.Matrix;

/**
 * Draws an external (OES) texture, the kind a SurfaceTexture fills from a decoder or player.
 * Incoming texture coordinates are in bitmap order (v = 0 at the top); the shader turns them
 * into GL order and applies the SurfaceTexture's transform matrix.
 */
public class GPUImageOESFilter extends GPUImageFilter {
    public static final int GL_TEXTURE_EXTERNAL_OES = 0x8D65;

    public static final String OES_VERTEX_SHADER = "" +
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "uniform mat4 textureTransform;\n" +
            "varying vec2 textureCoordinate;\n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = position;\n" +
            "    vec4 coord = vec4(inputTextureCoordinate.x, 1.0 - inputTextureCoordinate.y, 0.0, 1.0);\n" +
            "    textureCoordinate = (textureTransform * coord).xy;\n" +
            "}";
    public static final String OES_FRAGMENT_SHADER = "" +
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform samplerExternalOES inputImageTexture;\n" +
            "void main()\n" +
            "{\n" +
            "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "}";

    /**
     * Identity until the first setTextureTransformMatrix, so the texture is sampled as it is.
     */
    private final float[] textureTransform = new float[16];
    private int glUniformTextureTransform;

    public GPUImageOESFilter() {
        this(OES_VERTEX_SHADER, OES_FRAGMENT_SHADER);
    }

    public GPUImageOESFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
        Matrix.setIdentityM(textureTransform, 0);
    }

    @Override
    public void onInit() {
        super.onInit();
        // Looked up after the base has compiled the program; a shader without this uniform yields
        // -1, which glUniform calls ignore.
        glUniformTextureTransform = GLES20.glGetUniformLocation(getProgram(), "textureTransform");
    }

    /**
     * The matrix from SurfaceTexture.getTransformMatrix after the latest updateTexImage.
     */
    public void setTextureTransformMatrix(float[] matrix) {
        // A null or short array is ignored and the previous matrix kept; only the first 16 values
        // are copied.
        if (matrix != null && matrix.length >= 16) {
            synchronized (textureTransform) {
                System.arraycopy(matrix, 0, textureTransform, 0, 16);
            }
        }
    }

    @Override
    protected int getTextureTarget() {
        return GL_TEXTURE_EXTERNAL_OES;
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        synchronized (textureTransform) {
            // Uploaded here because onDrawArraysPre runs with this program current; the matrix is
            // passed as given, without a transpose.
            GLES20.glUniformMatrix4fv(glUniformTextureTransform, 1, false, textureTransform, 0);
        }
    }
}
