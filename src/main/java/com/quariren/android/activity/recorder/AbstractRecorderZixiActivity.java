package com.quariren.android.activity.recorder;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.quariren.android.R;
import com.quariren.android.activity.recorder.task.AdjustFrameOrientationTask;
import com.quariren.android.activity.recorder.zixi.OnAirStatusListener;
import com.quariren.android.gesture.GestureTouchListener;
import com.quariren.android.recorder.PreviewController;
import com.quariren.android.recorder.PreviewGestureListener;
import com.quariren.android.recorder.VideoQualityHelper;
import com.quariren.android.utils.Logger2;
import com.quariren.sdk.model.CreateStreamEntity;
import com.quariren.sdk.model.ZixiBroadcastUrl;
import com.velnorel.onairsdk.ZixiError;
import com.velnorel.onairsdk.ZixiOnAirSdk;
import com.velnorel.onairsdk.camera.ZixiCamera;
import com.velnorel.onairsdk.events.ZixiOnAirCameraEvents;
import com.velnorel.onairsdk.events.ZixiOnAirRawFramesEvents;

import io.reactivex.disposables.Disposable;

/**
 * Connects the recorder flow to the ZixiOnAirSdk: camera preview, encoding and streaming. onCreate
 * resolves the video quality, builds the SDK with status, raw-frame and camera handlers, and wires
 * the preview surface and the gesture listener. onStreamCreated turns the server's broadcast URLs
 * into StreamSettings and starts streaming. The status listener calls back into onStarted,
 * onConnectivityLost and onFinished. The first raw video frame after onStarted is rotated if
 * needed and uploaded as a thumbnail. Zoom, focus and flash gestures arrive through
 * PreviewController and are forwarded to the SDK.
 */
public abstract class AbstractRecorderZixiActivity extends AbstractRecorderImmersiveActivity implements OnAirStatusListener.OnAirCallback, PreviewController {

    private SurfaceView previewView;
    private ZixiOnAirSdk zixiSdk;
    /**
     * Null until onStreamCreated runs. onShootingStart and onRawVideo read it, so both rely on a
     * stream having been created first.
     */
    private StreamSettings streamSettings;
    private StreamSettings.Quality quality;
    private Disposable disposable;
    private boolean focusEnabled = true;
    private OnAirStatusListener statusHandler = new OnAirStatusListener(this);
    /**
     * Kept by setZoom within 1 to 5.
     */
    private float zoomLevel = 1;
    /**
     * Set once and never reset, so at most one thumbnail is produced per activity instance.
     */
    private boolean firstFrameReceived = false;
    private boolean manualFocusActive = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Resolved before initSdk because initialize needs the quality's frame size preset.
        quality = resolveQuality();

        initSdk();

        // previewView is read here, so bindViews must already have run during super.onCreate.
        previewView.getHolder().addCallback(surfaceCallback);

        previewView.setOnTouchListener(new GestureTouchListener(this, new PreviewGestureListener(this)));
    }

    private void initSdk() {
        zixiSdk = new ZixiOnAirSdk(this);
        zixiSdk.setStatusEventsHandler(statusHandler);
        zixiSdk.setRawFramesEventsHandler(rawFramesEvents);
        zixiSdk.setCameraEventsHandler(cameraEvents);
        zixiSdk.initialize(1, 1, quality.getFrameSizePreset());
    }

    private void setPreviewHolder(SurfaceHolder holder) {
        // Holders that arrive before the SDK reports itself initialized are dropped.
        // surfaceDestroyed passes null to detach the surface.
        if (zixiSdk.initialized()) zixiSdk.setUiHolder(holder);
    }

    private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height) {
        }

        @Override
        public void surfaceCreated(final SurfaceHolder holder) {
            setPreviewHolder(holder);
        }

        @Override
        public void surfaceDestroyed(final SurfaceHolder holder) {
            setPreviewHolder(null);

        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        zixiSdk.terminate();
        previewView = null;
    }

    @Override
    protected void onPause() {
        // Stops an active stream before the base pause work, so leaving the screen ends the
        // broadcast.
        if (zixiSdk.connected()) zixiSdk.stopStreaming();
        super.onPause();
        disposeTimer();
    }

    @Override
    public void bindViews() {
        previewView = (SurfaceView) findViewById(R.id.cameraPreview);
    }

    @Override
    public void onShootingStart() {
        zixiSdk.startStreamingWithSettings(streamSettings.toZixiSettings());
    }

    @Override
    public void setMicMuted(boolean value) {
        if (zixiSdk != null) {
            zixiSdk.muteAudio(value);
        }
    }

    @Override
    public boolean isStreaming() {
        return zixiSdk != null && zixiSdk.haveTwoCameras();
    }

    @Override
    public SurfaceView getSurfaceView() {
        return previewView;
    }

    @Override
    public void switchCamera() {
        int result = zixiSdk.switchCamera();
        zixiSdk.setZoom(1);
        zixiSdk.emitScreenshots(false);
        if (result != 0) {
            Logger2.debug("ZixiActivity", "toggleCamera -> " + ZixiError.formatToError(result));
        }
    }

    @Override
    public void onStreamCreated(CreateStreamEntity model) {
        super.onStreamCreated(model);

        int orientation = getRequestedOrientation();

        // Both calls read the same requested orientation. The values 8 and 9 below are the
        // platform's reverse landscape and reverse portrait requests, and only they change the
        // encoder rotation.
        ZixiBroadcastUrl zUrl = model.getBroadcastUrls().getZixi();
        streamSettings = new StreamSettings(quality, StreamSettings.Latency.LOW,
                zUrl.getUsername().toString(), zUrl.getPassword(),
                zUrl.getHostname(), zUrl.getChannelName(),
                getRequestedOrientation());

        switch (orientation) {
            case 8:
            case 9: {
                zixiSdk.setEncoderCameraRotation(2);
                break;
            }
        }
        showShareFragment();
        startStreaming();
    }

    @Override
    public void onSdkInitialized() {
        handleSdkInitialized();
    }

    @Override
    public void onConnectivityLost() {
        handleConnectionClosed();
    }

    @Override
    public void onCaptureInfo(int frameW, int frameH, float fps) {
        if (zixiSdk != null) {
            zixiSdk.setPreviewMode(1);
        }
    }

    @Override
    public void onStarted() {
        handleStreamStarted();
        // Turns on raw frames so that onRawVideo can grab the first frame of the live stream.
        zixiSdk.emitScreenshots(true);
    }

    public void handleStreamStarted() {
        onBroadcastStarted();
    }

    @Override
    public void showMaxDurationDialog() {
        super.showMaxDurationDialog();
        // Reaching the max duration both shows the base dialog and stops the stream.
        onStreamEnded();
    }

    @Override
    public void onFinished(int reason) {
        onRecordingFinished();
    }

    public void onRecordingFinished() {
    }

    public void handleSdkInitialized() {
    }

    public void setCameraActive(boolean value) {
        focusEnabled = value;
    }

    private ZixiOnAirRawFramesEvents rawFramesEvents = new ZixiOnAirRawFramesEvents() {

        private AdjustFrameOrientationTask.OrientationCallback orientationCallback =
                bs -> deliverFrame(bs);

        private void deliverFrame(byte[] bs) {
            uploadThumbnail(bs);
        }

        @Override
        public void onRawAudio(byte[] bytes, int i, long l) {
        }

        @Override
        public void onRawVideo(byte[] yuvBuffer) {
            // Only the first frame is used; screenshots are switched off right after it.
            if (!firstFrameReceived) {
                firstFrameReceived = true;
                zixiSdk.emitScreenshots(false);

                boolean isFrontFacing = (zixiSdk.activeCamera().facing()
                        == 0);

                int degrees = streamSettings.getRotationDegrees(isFrontFacing);

                if (degrees != 0) {
                    // A non-zero rotation runs in AdjustFrameOrientationTask, which later passes
                    // the rotated bytes back through orientationCallback to deliverFrame.
                    rotateFrame(yuvBuffer, degrees);
                } else {
                    deliverFrame(yuvBuffer);
                }
            }
        }

        private void rotateFrame(byte[] yuvBuffer, int degrees) {
            final AdjustFrameOrientationTask task = new AdjustFrameOrientationTask(orientationCallback, degrees);
            task.execute(yuvBuffer);
        }
    };

    @Override
    public void onStartFailed(int result) {
    }

    private StreamSettings.Quality resolveQuality() {
        return VideoQualityHelper.getSelectedQuality(this);
    }

    /**
     * Synchronized because it can be reached from SDK callbacks as well as from UI actions. It
     * cancels the duration check, queues the viewer flush and stops the SDK stream.
     */
    @Override
    public synchronized void onStreamEnded() {
        cancelDurationCheck();
        postClearKeepScreenOn();
        zixiSdk.stopStreaming();
    }

    @Override
    public boolean isPreviewActive() {
        return focusEnabled;
    }

    @Override
    public void onQualityChanged(int quality) {
        if (getDuringFragment() != null) getDuringFragment().showQualityMessage(quality);
    }

    @Override
    public void onCountdownEnd() {
    }

    /**
     * Only acts while a during fragment exists, so losing connectivity before going live shows no
     * dialog.
     */
    public void handleConnectionClosed() {
        if (getDuringFragment() != null) {
            onStreamEnded();
            showConnectionClosedDialog();
        }
    }

    private void showConnectionClosedDialog() {
        UiThreadRunner.runOnUiThreadLater(this::buildConnectionClosedDialog);
    }

    private void buildConnectionClosedDialog() {
        try {
            final AlertDialog.Builder dialog = new AlertDialog.Builder(this);

            dialog.setTitle(R.string.app_player_eol_title);
            dialog.setMessage(R.string.broadcaster_close_connection_message);
            dialog.setPositiveButton(android.R.string.ok, null);

            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            com.crashlytics.android.Crashlytics.logException(e);
        }
    }

    /**
     * Clears the field after disposing, so repeated calls, for example on every pause, are
     * harmless.
     */
    private void disposeTimer() {
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
    }

    @Override
    public void setZoom(float scale) {
        // Small factors are applied per gesture step: from 2.0, scale 1.5 gives 2.0 × 1.5 × 1.02 =
        // 3.06, and from 1.0, scale 0.5 gives 0.49, which the clamp raises to 1. A scale of
        // exactly 1 leaves the level unchanged.
        if (scale > 1) zoomLevel *= scale * 1.02f;
        else if (scale < 1) zoomLevel *= scale * 0.98f;

        zoomLevel = Math.max(1, Math.min(zoomLevel, 5));
        zixiSdk.setZoom(zoomLevel);
    }

    @Override
    public void focusAt(float x, float y) {
        // While streaming, taps are ignored until the first frame has arrived. Each allowed tap
        // alternates between autofocus, when manual focus is active, and manual focus at the
        // tapped point.
        if (isPreviewActive() && (getRecorderState() != State.DURING || firstFrameReceived)) {
            if (manualFocusActive) {
                manualFocusActive = false;
                zixiSdk.autoFocus();
            } else {
                zixiSdk.manualFocus(x, y);
            }
        }
    }

    @Override
    public void onPreviewTap() {
        zixiSdk.toggleFlash();
    }

    private ZixiOnAirCameraEvents cameraEvents = new ZixiOnAirCameraEvents() {
        @Override
        public void onConnectedToCamera(ZixiCamera zixiCamera) {
        }

        @Override
        public void onDisconnectedFromCamera(ZixiCamera zixiCamera) {
        }

        @Override
        public void onManualFocusEnded(boolean f) {
            // The SDK's flag decides whether the next tap in focusAt returns to autofocus.
            manualFocusActive = f;
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_zixi_recorder;
    }

}
