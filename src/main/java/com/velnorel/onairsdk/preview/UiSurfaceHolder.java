/*
 * Keeps one UI output target at a time, either a SurfaceHolder or a SurfaceTexture. Setting either
 * one first runs cleanup(), which unhooks the old holder's callback and releases the old texture
 * only if it was handed over with release set. Only a holder produces events: its size changes and
 * destruction go to the events handler, and its creation is ignored. A texture produces no events.
 */
package com.velnorel.onairsdk.preview;

import android.graphics.SurfaceTexture;
import android.view.SurfaceHolder;

/**
 * Holds the output surface, either a SurfaceHolder or a SurfaceTexture. Size changes and the
 * destruction of a holder's surface are passed to the events handler.
 */
public class UiSurfaceHolder implements SurfaceHolder.Callback {

    public interface UiSurfaceHolderEvents {
        void onSurfaceChanged(int w, int h);

        void onSurfaceDestroyed();
    }

    private SurfaceHolder holder;
    private SurfaceTexture texture;
    /**
     * Ownership flag for texture. Every cleanup resets it, so a later texture is released only if
     * it too is passed with release true.
     */
    private boolean releaseTexture;
    private UiSurfaceHolderEvents eventsHandler;

    public void setEventsHandler(UiSurfaceHolderEvents eventsHandler) {
        this.eventsHandler = eventsHandler;
    }

    public boolean initialized() {
        return holder != null || texture != null;
    }

    public SurfaceHolder getHolder() {
        return holder;
    }

    public SurfaceTexture getTexture() {
        return texture;
    }

    public void setSurfaceHolder(SurfaceHolder holder) {
        cleanup();
        this.holder = holder;
        if (holder != null) {
            holder.addCallback(this);
        }
    }

    public void setSurfaceTexture(SurfaceTexture texture) {
        // Defaults to not owning the texture, so releasing it stays with the caller.
        setSurfaceTexture(texture, false);
    }

    /**
     * @param release release the texture on cleanup
     */
    public void setSurfaceTexture(SurfaceTexture texture, boolean release) {
        cleanup();
        this.texture = texture;
        this.releaseTexture = release;
    }

    public void cleanup() {
        if (holder != null) {
            holder.removeCallback(this);
            holder = null;
        }
        // The reference is dropped either way; only an owned texture is released.
        if (texture != null && releaseTexture) {
            texture.release();
        }
        texture = null;
        releaseTexture = false;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (eventsHandler != null) {
            eventsHandler.onSurfaceChanged(width, height);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (eventsHandler != null) {
            eventsHandler.onSurfaceDestroyed();
        }
    }
}
