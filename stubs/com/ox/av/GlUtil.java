/*
 * Stand-in for the maker's com.ox.av GlUtil (not served by any registry): GL error checking.
 */
package com.ox.av;

import android.opengl.GLES20;
import android.util.Log;

public class GlUtil {
    private static final String TAG = "GlUtil";

    private GlUtil() {
    }

    /** Logs every pending GL error, naming the operation that was just done. */
    public static void checkGlError(String op) {
        int error;
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            Log.e(TAG, op + ": glError 0x" + Integer.toHexString(error));
        }
    }
}
