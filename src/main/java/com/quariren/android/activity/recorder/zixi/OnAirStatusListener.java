/*
 * Adapts the streaming SDK's ZixiOnAirStatusEvents callbacks onto the smaller OnAirCallback
 * interface. Every event is logged. Initialization, start, start failure, finish, capture info and
 * connectivity loss are forwarded directly, while statistics are reduced to a two-level quality
 * value that is reported only when it changes. Will-start, encoder bitrate, file finalized, file
 * transfer and reconnect events are only logged. The callback is held through a WeakReference, and
 * each forward checks it for null, so events arriving after the callback is collected are dropped.
 */
package com.quariren.android.activity.recorder.zixi;

import com.quariren.android.utils.Logger2;
import com.velnorel.onairsdk.ZixiConnectionStatistics;
import com.velnorel.onairsdk.ZixiError;
import com.velnorel.onairsdk.events.ZixiOnAirStatusEvents;

import java.lang.ref.WeakReference;

public class OnAirStatusListener implements ZixiOnAirStatusEvents {
    private final WeakReference<OnAirCallback> callbackRef;
    /**
     * Last quality level seen, 1 above the threshold in qualityFor and 0 otherwise. Starting at 1
     * means a good first statistics sample produces no onQualityChanged call.
     */
    private int quality = 1;

    public OnAirStatusListener(OnAirCallback callback) {
        callbackRef = new WeakReference<OnAirCallback>(callback);
    }

    @Override
    public void zixiOnAirSdkInitialized() {
        Logger2.log(getClass().getSimpleName(), "zixiOnAidSdkInitialized");
        final OnAirCallback callback = callbackRef.get();
        if (callback != null)
            callback.onSdkInitialized();
    }

    @Override
    public void zixiOnAirWillStart() {
        Logger2.log(getClass().getSimpleName(), "zixiOnAirWillStart");
    }

    @Override
    public void zixiOnAirDidStart() {
        Logger2.log(getClass().getSimpleName(), "zixiOnAirDidStart");
        final OnAirCallback callback = callbackRef.get();
        if (callback != null)
            callback.onStarted();
    }

    @Override
    public void zixiOnAirFailedToStart(int error) {
        Logger2.log(getClass().getSimpleName(), "zixiOnAirFailedToStart "
                + error + " - " + ZixiError.toString(error));
        final OnAirCallback callback = callbackRef.get();
        if (callback != null)
            callback.onStartFailed(error);
    }

    @Override
    public void zixiOnAirDidFinish(int error) {
        Logger2.log(getClass().getSimpleName(), "zixiOnAirDidFinish");
        final OnAirCallback callback = callbackRef.get();
        if (callback != null)
            callback.onFinished(error);
    }

    @Override
    public void zixiOnAirStatistics(Object connectionStatistics) {
        // Statistics arrive as a plain Object. Only ZixiConnectionStatistics instances feed the
        // quality check; anything else is logged through its toString.
        if (connectionStatistics instanceof ZixiConnectionStatistics) {
            ZixiConnectionStatistics stats = (ZixiConnectionStatistics) connectionStatistics;
            handleStatistics(stats);
        } else {
            Logger2.log(getClass().getSimpleName(), "zixiOnAirStatistics : "
                    + connectionStatistics);
        }
    }

    @Override
    public void zixiOnAirCaptureInfo(int fps, int bps, float captureFps) {
        Logger2.log(getClass().getSimpleName(), "zixiOnAirCaptureInfo "
                + "[" + fps + "x" + bps + "]@" + String.format("%.02f", captureFps));
        final OnAirCallback callback = callbackRef.get();
        if (callback != null) {
            callback.onCaptureInfo(fps, bps, captureFps);
        }
    }

    @Override
    public void zixiOnAirVideoEncoderBitrateSet(int bitrate, int encoderBpsLimit) {
        // The logged quality is bitrate as a percentage of encoderBpsLimit, for example 1500000 of
        // 2000000 gives 75.00. Float division means a zero limit prints Infinity or NaN rather
        // than throwing.
        Logger2.log(getClass().getSimpleName(), String.format("zixiOnAirVideoEncoderBitrateSet: %d Quality: %.02f", bitrate, ((float) bitrate / (float) encoderBpsLimit * 100f)));
    }

    @Override
    public void zixiOnAirFileFinalized(long duration) {
        Logger2.log(getClass().getSimpleName(), "zixiOnAirFileFinalized");
    }

    @Override
    public void zixiFileTransferComplete(long duration) {
        Logger2.log(getClass().getSimpleName(), "zixiFileTransferComplete");
    }

    @Override
    public void zixiOnAirReconnected() {
        Logger2.log(getClass().getSimpleName(), "zixiOnAirReconnected");
    }

    @Override
    public void zixiOnAirConnectivityLost() {
        Logger2.log(getClass().getSimpleName(), "zixiOnAirConnectivityLost");
        OnAirCallback callback = callbackRef.get();
        if (callback != null) callback.onConnectivityLost();
    }

    private void handleStatistics(ZixiConnectionStatistics statistics) {
        // quality is updated even when the callback is gone, so the next comparison is always
        // against the latest sample.
        int prev = quality;
        quality = qualityFor(statistics.connectionQuality);

        // Only report when the quality level actually changes
        final OnAirCallback callback = callbackRef.get();
        if (callback != null && prev != quality) {
            callback.onQualityChanged(quality);
        }
    }

    /**
     * Maps the SDK's continuous connectionQuality onto a binary level. Because the comparison is
     * strict, 0.5 gives 1 while exactly 0.4 gives 0.
     */
    private int qualityFor(float connectionQuality) {
        Logger2.log(getClass().getSimpleName(), "connectionQuality: " + connectionQuality);
        return connectionQuality > 0.4f ? 1 : 0;
    }

    /**
     * Implemented by the owner of the broadcast. Error arguments are the SDK's raw int codes,
     * which ZixiError.toString can render as text, as the start-failure log does.
     */
    public interface OnAirCallback {

        void onSdkInitialized();

        void onConnectivityLost();

        void onStarted();

        void onCaptureInfo(int fps, int bps, float captureFps);

        void onStartFailed(int error);

        void onFinished(int error);

        void onQualityChanged(int quality);
    }
}
