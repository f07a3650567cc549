/*
 * Tracks the current video Surface for a player, held only weakly, so holding it here does not
 * keep it alive. A SurfaceHolder stays registered until a different output is set, and its create
 * and destroy callbacks refresh or clear the surface. All access to the fields happens under this
 * object's lock.
 */
package com.velnorel.playersdk.util;

import android.view.Surface;
import android.view.SurfaceHolder;

import java.lang.ref.WeakReference;

/**
 * The video output surface, held weakly. set() takes a SurfaceHolder or a Surface; when a holder's surface is destroyed the events handler hears it first.
 */
public class OutputSurfaceHolder implements SurfaceHolder.Callback {

    public interface OutputSurfaceEvents {
        void onSurfaceTeardown();
    }

    private final OutputSurfaceEvents events;
    private WeakReference<Surface> surface = new WeakReference<>(null);
    private SurfaceHolder holder;

    public OutputSurfaceHolder(OutputSurfaceEvents events) {
        this.events = events;
    }

    public synchronized void set(Object output) {
        // Setting the same holder again keeps its callback registration. Any other output, null
        // included, unhooks the old holder first.
        if (holder != null && holder != output) {
            holder.removeCallback(this);
            holder = null;
        }
        Surface next = null;
        if (output instanceof SurfaceHolder) {
            if (holder == null) {
                holder = (SurfaceHolder) output;
                holder.addCallback(this);
            }
            next = holder.getSurface();
        } else if (output instanceof Surface) {
            next = (Surface) output;
        }
        surface = new WeakReference<>(next);
    }

    public synchronized Surface get() {
        return surface.get();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        synchronized (this) {
            // Callbacks from a holder that has since been replaced are ignored.
            if (this.holder == holder) {
                surface = new WeakReference<>(holder.getSurface());
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The handler runs before the reference is cleared and outside the lock, so it can still
        // read the old surface through get().
        if (events != null) {
            events.onSurfaceTeardown();
        }
        synchronized (this) {
            surface = new WeakReference<>(null);
        }
    }
}
