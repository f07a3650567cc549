/*
 * Turns touch gestures on the camera preview into controller calls: a double tap switches camera
 * while streaming, a pinch zooms by the scale factor, a confirmed single tap focuses at the touch
 * point, and a multi-tap goes to the controller's tap handler. Each handler first gets the
 * controller from a weak reference and does nothing when it is gone or its preview is inactive.
 * Scroll, fling and touch-up return false and act on nothing.
 */
package com.quariren.android.recorder;

import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceView;

import com.quariren.android.gesture.GestureTouchListener;
import com.quariren.android.gesture.MultiTapDetector;

import java.lang.ref.WeakReference;

public class PreviewGestureListener implements GestureTouchListener.GestureCallbacks {

    /**
     * Held weakly so this listener does not keep the controller alive; every handler must
     * therefore tolerate get() returning null.
     */
    private final WeakReference<PreviewController> presenterRef;

    public PreviewGestureListener(PreviewController presenter) {
        presenterRef = new WeakReference<PreviewController>(presenter);
    }

    @Override
    public boolean handleDoubleTap(MotionEvent e) {

        PreviewController recorderPresenter = presenterRef.get();
        // This early exit returns true just as the handled path does; the double-tap handler
        // returns true on every path.
        if (recorderPresenter == null || !recorderPresenter.isPreviewActive()) {
            return true;
        }

        // The camera is switched only while streaming, so a double tap on an active but idle
        // preview changes nothing.
        if (recorderPresenter.isStreaming()) {
            recorderPresenter.switchCamera();
        }

        return true;
    }

    @Override
    public boolean handleScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public boolean handleFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean handleScale(ScaleGestureDetector detector) {

        PreviewController recorderPresenter = presenterRef.get();
        if (recorderPresenter == null || !recorderPresenter.isPreviewActive()) {
            return true;
        }

        // A missing surface view stops zooming even though setZoom itself does not take the view.
        SurfaceView sv = recorderPresenter.getSurfaceView();
        if (sv == null) {
            return true;
        }

        // getScaleFactor is the span ratio against the previous scale event, e.g. about 1.1 while
        // spreading fingers and 0.9 while pinching; the controller decides how to apply it.
        recorderPresenter.setZoom(detector.getScaleFactor());

        return true;
    }

    @Override
    public boolean onTouchUp(MotionEvent event) {
        return false;
    }

    @Override
    public boolean handleSingleTapConfirmed(MotionEvent e) {

        PreviewController recorderPresenter = presenterRef.get();
        if (recorderPresenter == null || !recorderPresenter.isPreviewActive()) {
            return true;
        }

        SurfaceView sv = recorderPresenter.getSurfaceView();
        if (sv == null) {
            return true;
        }

        // Focus is requested only when the event's action is ACTION_DOWN; any other action still
        // leaves the tap reported as handled.
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            recorderPresenter.focusAt(e.getX(), e.getY());
        }

        return true;
    }

    @Override
    public void onMultiTap(MultiTapDetector detector, int numberOfTaps) {
        // numberOfTaps is ignored, so every tap count the detector reports leads to the same
        // onPreviewTap call.
        PreviewController recorderPresenter = presenterRef.get();
        if (recorderPresenter == null || !recorderPresenter.isPreviewActive()) {
            return;
        }

        recorderPresenter.onPreviewTap();
    }
}
