/*
 * Relays camera events to another ZixiCameraEvents listener on the thread that constructed the
 * dispatcher. The Handler binds to the constructing thread's Looper, so the constructor must run
 * on a thread that has one. Every callback captures its arguments and posts a Runnable, so
 * delivery is asynchronous and follows posting order.
 */
package com.velnorel.onairsdk.camera;

import android.os.Handler;

public class CameraDispatcher implements ZixiCameraEvents {
    protected ZixiCameraEvents eventsHandler;
    protected Handler handler;
    public CameraDispatcher(ZixiCameraEvents eventsHandler) {
        this.handler = new Handler();
        this.eventsHandler = eventsHandler;
    }

    @Override
    public void onManualFocusResult( final boolean ok ) {
        if (handler != null) {
            // The event is queued rather than delivered now, so the caller returns before the
            // listener runs. If a subclass clears handler, events are dropped.
            handler.post( new Runnable() {
                @Override
                public void run() {
                    eventsHandler.onManualFocusResult( ok );
                }
            });
        }
    }

    @Override
    public void onConnected(final ZixiCamera zixiCamera) {
        if (handler != null) {
            // The camera reference is captured at call time and passed unchanged to the listener
            // when the Runnable runs.
            handler.post( new Runnable() {
                @Override
                public void run() {
                    eventsHandler.onConnected( zixiCamera );
                }
            });
        }
    }

    @Override
    public void onDisconnected( final ZixiCamera zixiCamera) {
        if (handler != null) {
            handler.post( new Runnable() {
                @Override
                public void run() {
                    eventsHandler.onDisconnected( zixiCamera );
                }
            });
        }
    }

    @Override
    public void onPreviewStarted(final ZixiCamera zixiCamera, final int presetIndex ) {
        if (handler != null) {
            handler.post( new Runnable() {
                @Override
                public void run() {
                    eventsHandler.onPreviewStarted( zixiCamera, presetIndex );
                }
            });
        }
    }

    @Override
    public void onPreviewEnded( final ZixiCamera zixiCamera ) {
        if ( handler != null ) {
            handler.post( new Runnable() {
                @Override
                public void run() {
                    eventsHandler.onPreviewEnded( zixiCamera );
                }
            });
        }
    }

    /**
     * Carries no camera argument, since no connection was made.
     */
    @Override
    public void onConnectFailed() {
        if ( handler != null ) {
            handler.post( new Runnable() {
                @Override
                public void run() {
                    eventsHandler.onConnectFailed();
                }
            });
        }
    }

}
