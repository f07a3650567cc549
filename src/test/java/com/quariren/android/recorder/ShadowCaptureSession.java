/*
 * Extends Robolectric's capture-session shadow so that a stopped preview reports its end the way a
 * device does. setRepeatingRequest records the callback and handler, and abortCaptures later posts
 * to them, so abortCaptures does nothing unless a repeating request was set first. The recorder
 * test classes install this shadow through their Config annotation.
 */
package com.quariren.android.recorder;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.impl.CameraCaptureSessionImpl;
import android.os.Handler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;

/**
 * Robolectric's capture session plus abortCaptures, which the SDK calls when it stops the preview: as on a device,
 * the repeating request ends with onCaptureSequenceAborted on the handler it was set with.
 */
@Implements(CameraCaptureSessionImpl.class)
public class ShadowCaptureSession extends ShadowCameraCaptureSessionImpl {

    @RealObject private CameraCaptureSessionImpl session;
    private CameraCaptureSession.CaptureCallback repeating;
    private Handler handler;

    @Override
    @Implementation
    protected int setRepeatingRequest(CaptureRequest request, CameraCaptureSession.CaptureCallback callback, Handler handler)
            throws CameraAccessException {
        // Stored before delegating so a later abortCaptures knows whom to notify. A second call
        // replaces both values.
        this.repeating = callback;
        this.handler = handler;
        return super.setRepeatingRequest(request, callback, handler);
    }

    @Implementation
    protected void abortCaptures() {
        final CameraCaptureSession.CaptureCallback callback = repeating;
        // Cleared before posting, so a second abortCaptures delivers no second abort.
        repeating = null;
        // Posted rather than called directly, so the callback runs on the handler's looper after
        // abortCaptures returns.
        if (callback != null && handler != null) handler.post(() -> callback.onCaptureSequenceAborted(session, 0));
    }
}
