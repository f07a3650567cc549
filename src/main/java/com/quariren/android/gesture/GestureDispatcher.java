package com.quariren.android.gesture;

import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.MotionEventCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Wraps GestureDetectorCompat and gives ACTION_UP a second chance through a listener that is an
 * EventFilter.
 */
class GestureDispatcher {

    private GestureDetector.OnGestureListener gestureListener;
    private final GestureDetectorCompat detector;

    GestureDispatcher(Context context, GestureDetector.OnGestureListener listener) {
        detector = new GestureDetectorCompat(context, listener);
        setGestureListener(listener);
    }

    private void setGestureListener(GestureDetector.OnGestureListener listener) {
        this.gestureListener = listener;
    }

    /** Process Touch events (Swipe/Drag/Fling etc)
     * @return TRUE if event has been processed or more than one pointer is down, FALSE otherwise
     */
    boolean handleTouch(MotionEvent event) {
        final int action = MotionEventCompat.getActionMasked(event);
        final int pointerCount = event.getPointerCount();
        // With more than one pointer down, the event is reported consumed and never reaches the
        // detector. Multi-finger input therefore yields no scroll or fling.
        if (pointerCount > 1) {
            return true;
        }
        // Only listeners implementing EventFilter get the fallback. Others rely on the detector
        // alone.
        if (action == MotionEvent.ACTION_UP && gestureListener instanceof GestureTouchListener.EventFilter) {
            // on ACTION_UP the listener may still handle an event the detector did not consume
            return detector.onTouchEvent(event) || ((GestureTouchListener.EventFilter)gestureListener).onTouchUp(event);
        } else {
            return detector.onTouchEvent(event);
        }
    }

    /**
     * Sets the listener notified of double-tap events.
     *
     * @param listener the double-tap event listener to set
     */
    void setDoubleTapListener(GestureDetector.OnDoubleTapListener listener) {
        detector.setOnDoubleTapListener(listener);
    }
}
