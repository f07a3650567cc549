/*
 * Decodes the first byte array passed to execute into a bitmap, rotates it by the constructor's
 * rotation on a background thread, re-encodes it, and hands the bytes to an OrientationCallback on
 * the main thread. doInBackground calls rotateFirstFrame, and onPostExecute then calls
 * deliverResult, so the callback only sees bytes after the background work has finished. The
 * callback is held weakly, and if it has been collected by then the result is dropped without
 * notice.
 */
package com.quariren.android.activity.recorder.task;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.crashlytics.android.Crashlytics;
import com.quariren.android.utils.BitmapUtils;
import com.quariren.android.utils.Logger2;

import java.lang.ref.WeakReference;

/**
 * Rotates a broadcast's first frame by the given rotation.
 */
public final class AdjustFrameOrientationTask extends AsyncTask<byte[], Void, byte[]> {
    /**
     * Weak, so a task still running does not keep its callback, such as an activity, reachable.
     */
    private final WeakReference<OrientationCallback> listenerRef;
    private final int rotation;

    public AdjustFrameOrientationTask(OrientationCallback callback, int rotation) {
        this.listenerRef = new WeakReference<OrientationCallback>(callback);
        this.rotation = rotation;
    }

    @Override
    protected byte[] doInBackground(final byte[]... datas) {
        return rotateFirstFrame(datas);
    }

    @Override
    protected void onPostExecute(byte[] result) {
        deliverResult(result);
    }

    /**
     * Returns the rotated frame, or the original frame if rotating fails.
     */
    protected byte[] rotateFirstFrame(byte[]... datas) {
        // Throwable is caught, so an out-of-memory error while decoding or rotating also falls
        // through to returning the unrotated input.
        try {
            final Bitmap original = BitmapUtils.decode(datas[0]);
            final Bitmap bmp = BitmapUtils.rotate(rotation, original);
            final byte[] rotated = BitmapUtils.toByteArray(bmp);
            // Recycled only after toByteArray, because the encoded bytes are all that this method
            // keeps.
            bmp.recycle();
            return rotated;
        } catch (Throwable e) {
            Logger2.log("AdjustFrameOrientationTask", "Error while rotating first frame", e);
            Crashlytics.logException(e);
        }
        // Reached only when the try block threw; the caller then receives the input frame
        // unchanged.
        return datas[0];
    }

    protected void deliverResult(byte[] result) {
        OrientationCallback listener = null;
        if (listenerRef != null) {
            listener = listenerRef.get();
        }
        if (listener != null) {
            listener.onResult(result);
        }
    }

    public interface OrientationCallback {

        void onResult(byte[] data);
    }
}
