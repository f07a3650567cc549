/*
 * Recognizes a tap made with two or more fingers: tracking starts when a second pointer goes down,
 * the highest pointer count seen is kept, and the listener gets that count on the final ACTION_UP.
 * A delayed message to TapTimeoutHandler after the system tap timeout resets the count to -1, so
 * fingers held down longer than that never produce a multi-tap. pointerCount is the only gesture
 * state, and all resets go through setPointerCount.
 */
package com.quariren.android.gesture;

import android.os.Handler;
import android.os.Message;
import android.support.v4.view.MotionEventCompat;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import java.lang.ref.WeakReference;

public class MultiTapDetector {

    private final MultiTapListener listener;
    private final Handler handler;
    private final int tapTimeout;

    /**
     * -1 means idle; a value above 1 means a multi-finger tap is being tracked.
     */
    private int pointerCount = -1;

    MultiTapDetector(MultiTapListener listener) {
        this.listener = listener;
        tapTimeout = ViewConfiguration.getTapTimeout();
        // The no-argument Handler constructor binds to the constructing thread's Looper, so the
        // detector must be built on a thread that has one, such as the main thread.
        handler = new TapTimeoutHandler(this);
    }

    public boolean process(MotionEvent event) {
        final int action = MotionEventCompat.getActionMasked(event);
        if (pointerCount <= 1) { // no tap yet, wait for second finger
            onPointerDown(action, event);
        } else {
            onActionMasked(action, event);
        }
        // Every event is reported as consumed to the caller, whatever happened to it.
        return true;
    }

    private void onPointerDown(int action, MotionEvent event) {
        if (action == MotionEvent.ACTION_POINTER_DOWN) {
            // Removing first keeps at most one pending reset, so the timeout window restarts from
            // this pointer-down.
            handler.removeMessages(0);
            handler.sendMessageDelayed(handler.obtainMessage(0), tapTimeout);
            // Example: idle count -1 and an event with 2 pointers gives max(-1, 2) = 2.
            setPointerCount(Math.max(pointerCount, event.getPointerCount()));
        }
    }

    private void onActionMasked(int action, MotionEvent event) {
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_CANCEL:
                reset();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A third finger raises the count to 3; ACTION_POINTER_UP falls to the default
                // branch, so lifting fingers never lowers it.
                setPointerCount(Math.max(pointerCount, event.getPointerCount()));
                break;
            case MotionEvent.ACTION_UP:
                // The pending timeout is cancelled so it cannot reset a later gesture.
                handler.removeMessages(0);
                if (pointerCount > 1 && listener != null) {
                    listener.onMultiTap(this, pointerCount);
                }
                setPointerCount(-1);
                break;
            default: break;
        }
    }

    private void setPointerCount(int value) {
        pointerCount = value;
    }

    private void reset() {
        handler.removeMessages(0);
        setPointerCount(-1);
    }

    interface MultiTapListener {
        void onMultiTap(MultiTapDetector detector, int pointerCount);
    }

    private static class TapTimeoutHandler extends Handler {

        /**
         * A pending delayed message holds the detector only weakly; if it has been collected the
         * message does nothing.
         */
        private final WeakReference<MultiTapDetector> owner;

        TapTimeoutHandler(MultiTapDetector owner) {
            this.owner = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (owner.get() != null) {
                        owner.get().setPointerCount(-1);
                    }
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }
}
