/*
 * Classifies a touch on the given views as a vertical swipe or a tap by comparing the up position
 * with the down position against a 150 dp threshold, and reports the result to a SwipeCallback.
 */
package com.quariren.android.utils;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

public class SwipeGestureListener {

    public interface SwipeCallback {

        void onSwipeUp();

        void onSwipeDown();

        void onTap(MotionEvent event);

    }

    private final float threshold;
    private SwipeCallback callback;
    private PointF downPoint;

    public SwipeGestureListener(SwipeCallback callback, Context context, View...views) {
        this.callback = callback;
        // touchListener is a field initializer, so it is already set when the constructor body
        // attaches it.
        for (View view : views) view.setOnTouchListener(touchListener);
        threshold = DensityUtils.dpToPixels(context, 150f);
    }

    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    recordDown(event);
                    break;
                case MotionEvent.ACTION_UP:
                    handleUp(event);
                    break;
            }
            // Returning true consumes every event, so the views' own click handling does not run.
            return true;
        }
    };

    private void handleUp(MotionEvent event) {
        if (callback == null || downPoint == null) return;

        // A positive diff means the finger moved upward: with a 300 px threshold, down at y 900
        // and up at y 500 gives 400, which calls onSwipeDown.
        final float diff = downPoint.y - event.getY();
        if (diff > threshold) callback.onSwipeDown();
        else if ((event.getY() - downPoint.y) > threshold) callback.onSwipeUp();
        else callback.onTap(event);
    }

    private void recordDown(MotionEvent event) {
        downPoint = new PointF(event.getX(), event.getY());
    }

}
