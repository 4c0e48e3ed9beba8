/*
 * Stand-in for the maker's com.ox.av WindowSurface (not served by any registry): an EGL window
 * surface on a Surface (e.g. a MediaCodec input surface), made by an EglCore.
 */
package com.ox.av;

import android.opengl.EGL14;
import android.opengl.EGLSurface;
import android.view.Surface;

public class WindowSurface {
    private EglCore eglCore;
    private EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;

    public WindowSurface(EglCore eglCore, Surface surface) {
        this.eglCore = eglCore;
        this.eglSurface = eglCore.createWindowSurface(surface);
    }

    public void makeCurrent() {
        eglCore.makeCurrent(eglSurface);
    }

    /** Sends the frame drawn on this surface to its consumer. */
    public boolean swapBuffers() {
        return eglCore.swapBuffers(eglSurface);
    }

    /** Stamps the next swapped frame, in nanoseconds. */
    public void setPresentationTime(long nsecs) {
        eglCore.setPresentationTime(eglSurface, nsecs);
    }

    /** Destroys the EGL surface; the Surface itself belongs to its producer and is left alone. */
    public void release() {
        if (eglSurface != EGL14.EGL_NO_SURFACE) {
            eglCore.releaseSurface(eglSurface);
            eglSurface = EGL14.EGL_NO_SURFACE;
        }
    }
}
