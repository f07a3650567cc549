/*
 * Wraps one EGL window surface made by an EglCore and forwards make-current, size, swap and
 * presentation-time calls to that core together with its surface. The Surface constructor can also
 * own the Android Surface, which release() then frees after the EGL surface. The SurfaceTexture
 * constructor never keeps a Surface, so release() only drops the EGL surface.
 */
package com.velnorel.onairsdk.gl;

import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLSurface;
import android.view.Surface;

/**
 * EGL window surface on a Surface or a SurfaceTexture.
 */
public class WindowSurface {
    private final EglCore eglCore;
    private EGLSurface eglSurface;
    private Surface surface;
    private final boolean releaseSurface;

    /**
     * @param releaseSurface release the Surface together with this object
     */
    public WindowSurface(EglCore eglCore, Surface surface, boolean releaseSurface) {
        this.eglCore = eglCore;
        this.eglSurface = eglCore.createWindowSurface(surface);
        this.surface = surface;
        this.releaseSurface = releaseSurface;
    }

    public WindowSurface(EglCore eglCore, SurfaceTexture surfaceTexture) {
        this.eglCore = eglCore;
        this.eglSurface = eglCore.createWindowSurface(surfaceTexture);
        this.releaseSurface = false;
    }

    public void makeCurrent() {
        eglCore.makeCurrent(eglSurface);
    }

    public int width() {
        return eglCore.querySurface(eglSurface, EGL14.EGL_WIDTH);
    }

    public int height() {
        return eglCore.querySurface(eglSurface, EGL14.EGL_HEIGHT);
    }

    public boolean swapBuffers() {
        return eglCore.swapBuffers(eglSurface);
    }

    public void setPresentationTime(long nsecs) {
        eglCore.setPresentationTime(eglSurface, nsecs);
    }

    /**
     * A second call does nothing more, since both fields end up null; the Surface is released only
     * when the constructor was asked to do so.
     */
    public void release() {
        if (eglSurface != null) {
            eglCore.releaseSurface(eglSurface);
            eglSurface = null;
        }
        if (surface != null && releaseSurface) {
            surface.release();
        }
        surface = null;
    }
}
