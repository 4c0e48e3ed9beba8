/*
 * Base of every filter: it holds one shader program with a position attribute, a
 * texture-coordinate attribute and an input sampler, and draws a four-vertex triangle strip with
 * it. init runs onInit to compile and look up locations, marks the filter ready, then calls
 * onInitialized; destroy undoes this. Each draw makes the program current, runs the queued tasks,
 * binds the input to unit 0 on the target from getTextureTarget, lets subclasses set uniforms in
 * onDrawArraysPre, and draws. Subclasses hook in by overriding these steps.
 */
package com.ox.gpuimage;

import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.util.LinkedList;

import com.ox.gpuimage.util.OpenGlUtils;

/**
 * Draws a 2D texture unchanged. Subclasses change the shaders, the texture target or add
 * uniforms. init/destroy must run on the GL thread; setters may be called from any thread, work
 * that needs GL is queued with runOnDraw and done before the next draw.
 * <p>
 * Texture coordinates follow bitmap order: v = 0 is the top row of the image.
 */
public class GPUImageFilter {
    /**
     * Passes clip-space positions through unchanged and forwards the texture coordinates to the
     * fragment stage.
     */
    public static final String NO_FILTER_VERTEX_SHADER = "" +
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            " \n" +
            "varying vec2 textureCoordinate;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = position;\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "}";
    public static final String NO_FILTER_FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            " \n" +
            "uniform sampler2D inputImageTexture;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "}";

    /**
     * Tasks queued from any thread, run in order on the GL thread at the start of the next draw.
     */
    private final LinkedList<Runnable> runOnDraw = new LinkedList<>();
    private final String vertexShader;
    private final String fragmentShader;
    /**
     * Program handle; 0 until onInit has run.
     */
    protected int glProgId;
    protected int glAttribPosition;
    protected int glUniformTexture;
    protected int glAttribTextureCoordinate;
    protected int outputWidth;
    protected int outputHeight;
    private boolean initialized;
    /**
     * Never null, because setRotation maps null to NORMAL.
     */
    private Rotation rotation = Rotation.NORMAL;

    public GPUImageFilter() {
        this(NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
    }

    public GPUImageFilter(String vertexShader, String fragmentShader) {
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
    }

    public final void init() {
        onInit();
        // Set between the two hooks, so onInitialized already sees the filter as ready.
        initialized = true;
        onInitialized();
    }

    public void onInit() {
        glProgId = OpenGlUtils.loadProgram(vertexShader, fragmentShader);
        glAttribPosition = GLES20.glGetAttribLocation(glProgId, "position");
        glUniformTexture = GLES20.glGetUniformLocation(glProgId, "inputImageTexture");
        glAttribTextureCoordinate = GLES20.glGetAttribLocation(glProgId, "inputTextureCoordinate");
    }

    /**
     * Runs once the program is ready; a place for subclasses to look up uniforms.
     */
    public void onInitialized() {
    }

    public final void destroy() {
        // Cleared first so a later draw skips drawing; onDestroy runs after the program is
        // deleted.
        initialized = false;
        GLES20.glDeleteProgram(glProgId);
        onDestroy();
    }

    public void onDestroy() {
    }

    public void onOutputSizeChanged(int width, int height) {
        outputWidth = width;
        outputHeight = height;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public int getOutputWidth() {
        return outputWidth;
    }

    public int getOutputHeight() {
        return outputHeight;
    }

    /**
     * Clockwise rotation of the input, applied by the renderer through the texture coordinates.
     */
    public void setRotation(Rotation rotation) {
        this.rotation = rotation == null ? Rotation.NORMAL : rotation;
    }

    public Rotation getRotation() {
        return rotation;
    }

    /**
     * The texture target the input is bound to.
     */
    protected int getTextureTarget() {
        return GLES20.GL_TEXTURE_2D;
    }

    /**
     * Draws with a presentation time in milliseconds; filters that do not change over time
     * ignore it.
     */
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer, long presentationTime) {
        onDraw(textureId, cubeBuffer, textureBuffer);
    }

    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        // The program is made current before the queued tasks, so tasks that set uniforms apply to
        // it.
        GLES20.glUseProgram(glProgId);
        runPendingOnDrawTasks();
        // Before init the queued tasks still run, but nothing is drawn.
        if (!initialized) {
            return;
        }

        // Both buffers are rewound because callers may have left their position elsewhere; each
        // holds four x,y pairs.
        cubeBuffer.position(0);
        GLES20.glVertexAttribPointer(glAttribPosition, 2, GLES20.GL_FLOAT, false, 0, cubeBuffer);
        GLES20.glEnableVertexAttribArray(glAttribPosition);
        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(glAttribTextureCoordinate, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(glAttribTextureCoordinate);
        // With NO_TEXTURE, whatever texture is already bound on unit 0 stays in place.
        if (textureId != OpenGlUtils.NO_TEXTURE) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(getTextureTarget(), textureId);
            GLES20.glUniform1i(glUniformTexture, 0);
        }
        onDrawArraysPre();
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(glAttribPosition);
        GLES20.glDisableVertexAttribArray(glAttribTextureCoordinate);
        // Unbinding uses the same target as binding, so external textures are unbound from their
        // own target.
        GLES20.glBindTexture(getTextureTarget(), 0);
    }

    /**
     * Called with the program in use and the input bound, just before the quad is drawn.
     */
    protected void onDrawArraysPre() {
    }

    protected void runPendingOnDrawTasks() {
        // One task is taken under the lock and run outside it, so a task may queue more tasks
        // without deadlocking; those run in this same pass.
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

    protected void runOnDraw(final Runnable runnable) {
        synchronized (runOnDraw) {
            runOnDraw.addLast(runnable);
        }
    }

    public int getProgram() {
        return glProgId;
    }
}
