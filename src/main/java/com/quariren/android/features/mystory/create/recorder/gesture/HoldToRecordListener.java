/*
 * Turns press gestures on one view into hold-to-record events. A short tap goes to the callback's
 * onClick, a long press starts recording, and lifting the finger after a long press ends it. The
 * longPressed flag links the long-click handler to the touch handler.
 */
package com.quariren.android.features.mystory.create.recorder.gesture;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

public class HoldToRecordListener {
    private boolean longPressed = false;

    @SuppressLint("ClickableViewAccessibility")
    public HoldToRecordListener(View view, final HoldToRecordCallback callback) {
        view.setOnClickListener(callback);
        view.setOnLongClickListener(view1 -> handleLongClick(callback, view, view1));
        view.setOnTouchListener((view1, motionEvent) -> handleTouch(callback, view, view1, motionEvent));
    }

    private boolean handleLongClick(HoldToRecordCallback callback, View view, View view1) {
        callback.onRecordingStarted(view);
        longPressed = true;
        return true;
    }

    private boolean handleTouch(HoldToRecordCallback callback, View view, View view1, MotionEvent motionEvent) {
        // Returning false leaves the touch unconsumed, so the view still detects clicks and long
        // clicks. Clearing the flag on every ACTION_UP means a later plain tap does not end a
        // recording.
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            if (longPressed) {
                callback.onRecordingEnded(view);
            }
            longPressed = false;
        }
        return false;
    }

    public interface HoldToRecordCallback extends View.OnClickListener {
        void onRecordingEnded(View view);

        void onRecordingStarted(View view);
    }
}
