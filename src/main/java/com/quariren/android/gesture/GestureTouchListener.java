/*
 * Routes each touch event a view receives through three detectors (scale, multi-finger tap and the
 * gesture dispatcher) and hands what they recognize to one GestureCallbacks object through small
 * adapter classes. The constructor builds one GestureForwarder and registers it both as the
 * gesture listener and as the double-tap listener, so scrolls, flings, taps and touch-up all reach
 * the same callbacks. onTouch feeds every event to all three detectors in a fixed order, and the
 * view's own onTouchEvent is consulted only when the combined result is false. Each forwarder
 * checks for null callbacks and otherwise falls back to the framework default.
 */
package com.quariren.android.gesture;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

public class GestureTouchListener implements View.OnTouchListener {

    private final ScaleGestureDetector scaleDetector;
    private final MultiTapDetector multiTapDetector;
    private final GestureDispatcher dispatcher;

    public GestureTouchListener(Context context, GestureCallbacks callbacks) {
        final GestureForwarder forwarder = new GestureForwarder(callbacks);
        dispatcher = new GestureDispatcher(context, forwarder);
        // Without this the detector would never call onDoubleTap or onSingleTapConfirmed on the
        // forwarder.
        dispatcher.setDoubleTapListener(forwarder);
        scaleDetector = new ScaleGestureDetector(context, new ScaleForwarder(callbacks));
        multiTapDetector = new MultiTapDetector(new MultiTapForwarder(callbacks));
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        try {
            final boolean scaleTouched = scaleDetector.onTouchEvent(event);
            // Each detector call sits on the left of ||, so all three detectors see every event
            // whatever the earlier ones returned.
            final boolean multitapTouched = multiTapDetector.process(event) || scaleTouched;
            final boolean touched = dispatcher.handleTouch(event) || multitapTouched;
            // let the view handle the event when no detector consumed it
            return touched || v.onTouchEvent(event);
        } catch (Exception e) {
            // Any exception from a detector or callback is printed and the event reported as
            // consumed, so it neither propagates to the framework nor reaches the view.
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Single sink for everything recognized; extending EventFilter makes every implementation
     * supply onTouchUp, which GestureForwarder passes on when GestureDispatcher sees ACTION_UP.
     * The boolean results become the forwarders' consumed results.
     */
    public interface GestureCallbacks extends EventFilter {
        boolean handleFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);

        boolean handleScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

        boolean handleDoubleTap(MotionEvent e);

        boolean handleSingleTapConfirmed(MotionEvent e);

        boolean handleScale(ScaleGestureDetector detector);

        /**
         * pointerCount is the highest number of fingers seen during the tap, at least 2, since
         * MultiTapDetector only reports counts above 1.
         */
        void onMultiTap(MultiTapDetector detector, int pointerCount);
    }

    /**
     * Adapts scale events to handleScale; with null callbacks the framework default result is
     * returned.
     */
    private class ScaleForwarder extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        private final GestureCallbacks callbacks;

        ScaleForwarder(GestureCallbacks callbacks) {
            this.callbacks = callbacks;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if (callbacks != null) {
                return callbacks.handleScale(detector);
            }
            return super.onScale(detector);
        }
    }

    /**
     * Implementing EventFilter is what lets GestureDispatcher's instanceof check pass, so an
     * ACTION_UP the detector did not consume is still offered to the callbacks.
     */
    private class GestureForwarder extends GestureDetector.SimpleOnGestureListener implements EventFilter {

        private final GestureCallbacks callbacks;

        GestureForwarder(GestureCallbacks callbacks) {
            this.callbacks = callbacks;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (callbacks != null) {
                return callbacks.handleScroll(e1, e2, distanceX, distanceY);
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (callbacks != null) {
                return callbacks.handleFling(e1, e2, velocityX, velocityY);
            }
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (callbacks != null) {
                return callbacks.handleDoubleTap(e);
            }
            return super.onDoubleTap(e);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (callbacks != null) {
                return callbacks.handleSingleTapConfirmed(e);
            }
            return super.onSingleTapConfirmed(e);
        }

        @Override
        public boolean onTouchUp(MotionEvent event) {
            // With null callbacks touch-up counts as handled, so GestureDispatcher reports
            // ACTION_UP as consumed.
            return callbacks == null || callbacks.onTouchUp(event);
        }
    }

    /**
     * Only forwards; with null callbacks a multi-tap is silently dropped.
     */
    private class MultiTapForwarder implements MultiTapDetector.MultiTapListener {

        private final GestureCallbacks callbacks;

        MultiTapForwarder(GestureCallbacks callbacks) {
            this.callbacks = callbacks;
        }

        @Override
        public void onMultiTap(MultiTapDetector detector, int pointerCount) {
            if (callbacks != null) {
                callbacks.onMultiTap(detector, pointerCount);
            }
        }
    }

    /**
     * Lets a gesture listener claim a touch-up the gesture detector left unconsumed.
     */
    interface EventFilter {

        /** Called for a Touch Up event
         * @return true if the event has been handled
         */
        boolean onTouchUp(MotionEvent event);
    }
}
