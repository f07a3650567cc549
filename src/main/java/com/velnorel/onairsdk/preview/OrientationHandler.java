/*
 * Watches one display through DisplayManager and calls the handler with the new rotation whenever
 * it differs from the last one seen. start() re-reads the rotation before registering, so a turn
 * made while stopped is not reported late. Callbacks arrive on the main looper. Without a Context
 * no listener is ever registered, and nothing is reported.
 */
package com.velnorel.onairsdk.preview;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;

/**
 * Reports every rotation change of a display, including 180 degree turns that bring no
 * configuration change.
 */
public class OrientationHandler implements DisplayManager.DisplayListener {

    public interface OrientationChangeHandler {
        void onNewOrientation(int orientation);
    }

    private final DisplayManager displayManager;
    private final Display display;
    private final OrientationChangeHandler handler;
    /**
     * Last rotation reported or read by start(); onDisplayChanged compares against it.
     */
    private int rotation;

    public OrientationHandler(Context context, Display display, OrientationChangeHandler handler) {
        this.displayManager = context != null ? (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE) : null;
        this.display = display;
        this.handler = handler;
        this.rotation = display.getRotation();
    }

    public void start() {
        if (displayManager != null) {
            rotation = display.getRotation();
            displayManager.registerDisplayListener(this, new Handler(Looper.getMainLooper()));
        }
    }

    public void stop() {
        if (displayManager != null) {
            displayManager.unregisterDisplayListener(this);
        }
    }

    @Override
    public void onDisplayAdded(int displayId) {
    }

    @Override
    public void onDisplayRemoved(int displayId) {
    }

    @Override
    public void onDisplayChanged(int displayId) {
        // Changes on other displays, and changes that keep the same rotation, are ignored, so each
        // new rotation is reported once.
        if (displayId == display.getDisplayId() && display.getRotation() != rotation) {
            rotation = display.getRotation();
            if (handler != null) {
                handler.onNewOrientation(rotation);
            }
        }
    }
}
