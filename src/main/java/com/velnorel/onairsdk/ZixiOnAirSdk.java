/*
 * Runs an Android camera-to-network live streaming pipeline. A public facade turns calls into
 * messages for a dedicated HandlerThread, which handles camera setup, preview surfaces, session
 * connect and disconnect, encoder start-up and periodic statistics one at a time. A nested state
 * object tracks the output connection and the camera together, and fires status callbacks on each
 * transition it accepts. Session connect, failure and encoder callbacks post back into the same
 * handler, so the whole connect sequence runs on that thread. initialize() must come before other
 * calls, and both initialize() and terminate() block the caller until the handler thread has
 * finished.
 */
package com.velnorel.onairsdk;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.velnorel.onairsdk.bonding.NetworkHelper;
import com.velnorel.onairsdk.camera.CameraHolder;
import com.velnorel.onairsdk.camera.ZixiCamera;
import com.velnorel.onairsdk.camera.ZixiCameraEvents;
import com.velnorel.onairsdk.camera.ZixiCameraPreset;
import com.velnorel.onairsdk.encoders.AudioEncoderBase;
import com.velnorel.onairsdk.encoders.VideoEncoderBase;
import com.velnorel.onairsdk.events.ZixiLogEvents;
import com.velnorel.onairsdk.events.ZixiOnAirCameraEvents;
import com.velnorel.onairsdk.events.ZixiOnAirEncodedFramesEvents;
import com.velnorel.onairsdk.events.ZixiOnAirRawFramesEvents;
import com.velnorel.onairsdk.events.ZixiOnAirStatusEvents;
import com.velnorel.onairsdk.output.zixi.ZixiFeederOutput;
import com.velnorel.onairsdk.preview.ZixiOnAirPreview;
import com.velnorel.onairsdk.settings.VideoSettings;
import com.velnorel.onairsdk.settings.ZixiSettings;
import com.velnorel.onairsdk.util.C;
import com.velnorel.onairsdk.util.ZixiLogger;
import com.velnorel.onairsdk.util.ZixiSession;

import java.lang.ref.WeakReference;

public class ZixiOnAirSdk {

    /**
     * Marker annotations placed on the int fields that hold STATE_* and CAMERA_STATE_* values.
     * They have no members and do not restrict the values by themselves.
     */
    public @interface CameraState {
    }

    public @interface OnAirState {
    }

    private static final String TAG = ZixiOnAirSdk.class.getSimpleName().toString();
    private static final boolean DEBUG_LOG = false;

    public static final boolean DEBUG_PREVIEW_RED = false;
    /**
     * Output connection states held by ZixiOnAirState. UNINIT holds before initialization and
     * again after terminate(), FINALIZING holds only while terminate() waits, and RECONNECTING is
     * entered only from CONNECTED or CONNECTED_INIT.
     */
    public static final int STATE_UNINIT = -1;
    public static final int STATE_DISCONNECTED = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED_INIT = 2;
    public static final int STATE_CONNECTED = 3;
    public static final int STATE_RECONNECTING = 4;
    public static final int STATE_DISCONNECTING = 5;
    public static final int STATE_FINALIZING = 6;

    /**
     * Camera states advance DISCONNECTED -> CONNECTED when the camera opens and CONNECTED ->
     * PREVIEW when frames start. Losing the UI surface drops PREVIEW back to CONNECTED.
     */
    public static final int CAMERA_STATE_DISCONNECTED = 0;
    public static final int CAMERA_STATE_CONNECTED = 1;
    public static final int CAMERA_STATE_PREVIEW = 2;


    /**
     * Infers the display's natural orientation by comparing the current rotation with the
     * configured orientation. For example, rotation 0 with a landscape configuration means the
     * unrotated screen is landscape, so the result is true. Rotation 90 with a landscape
     * configuration means a portrait device turned sideways, so the result is false. The result is
     * computed once in the constructor and handed to the preview.
     */
    private static boolean isDeviceDefaultOrientationLandscape(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Configuration config = context.getResources() != null ? context.getResources().getConfiguration() : null;
        Display display = null;
        if (windowManager != null) {
            display = windowManager.getDefaultDisplay();
        }
        // Without a configuration or a display, the device is treated as natural portrait.
        if (config == null || display == null) {
            return false;
        }
        int rotation = display.getRotation();
        boolean landscapeTransposed = (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && config.orientation ==
                Configuration.ORIENTATION_LANDSCAPE;
        boolean portraitTransposed = (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && config.orientation ==
                Configuration.ORIENTATION_PORTRAIT;
        return landscapeTransposed || portraitTransposed;
    }


    /**
     * Passed to the session as its log sink. It writes through the internal logger while one
     * exists, which is only between handleInitialize and handleTerminate, and falls back to
     * android.util.Log otherwise, so session messages are never lost.
     */
    private IntermidateLog intermidateLog = new IntermidateLog();

    private class IntermidateLog implements ZixiLogEvents {
        @Override
        public void logMessage(int level, String tag, String message) {
            if (zixiLogger != null) {
                zixiLogger.logMessage(level, tag, message);
            } else {
                Log.println(level, tag, message);
            }

        }
    }

    // forwards the logger output to the client's log callback
    private ZixiLogEvents internalLog = new ZixiLogEvents() {
        @Override
        public void logMessage(int level, String tag, String message) {
            // The client callback is held weakly. If it was never set or has been collected,
            // logger output is silently dropped.
            if (logCallbackRef != null && logCallbackRef.get() != null) {
                logCallbackRef.get().logMessage(level, tag, message);
            }
        }
    };


    /**
     * Returns true at once for any encoder type other than 1. For type 1 it needs the value 1 in
     * the device's supported encoder list; a null list counts as unsupported. Every outcome is
     * logged through the given callback.
     */
    private static boolean supportsEncoder(VideoSettings video, ZixiLogEvents callback) {
        boolean supported = true;
        // encoder type 1 is HEVC
        if (video.encoderType == 1) {
            int[] encoders = VideoSettings.supportedEncoders();
            supported = false;
            if (encoders == null) {
                logMessage(callback, Log.WARN, "supportsEncoder HEVC -> not supported");
                return false;
            }

            // Stops at the first match. For example, list {0, 1}: the first pass sets supported to
            // false (0 != 1), the second sets it to true, and the loop ends with true. With list
            // {1, 0}, supported becomes true on the first pass and the second pass breaks.
            for (int i = 0; i < encoders.length; ++i) {
                if (!supported) {
                    supported = encoders[i] == 1;
                } else {
                    break;
                }
            }
            if (supported) {
                logMessage(callback, Log.WARN, "supportsEncoder HEVC -> supported");
            } else {
                logMessage(callback, Log.WARN, "supportsEncoder HEVC -> not supported");
            }
        } else {
            logMessage(callback, Log.DEBUG, "supportsEncoder H264 OK");
        }
        return supported;
    }


    /**
     * Accepts a preset when it exists and at least one camera, front or back, has info for it. A
     * mismatch with the requested facing only logs a warning. For example, facing 1 with a preset
     * that has only backCameraInfo still returns true. Any other facing value, such as 3, skips
     * both warnings.
     */
    private static boolean supportedPreset(int previewPresetId, int targetCameraFacing, ZixiLogEvents callback) {
        ZixiCameraPreset preset = VideoSettings.PRESETS(previewPresetId);
        boolean valid = false;
        if (preset != null) {
            valid = preset.frontCameraInfo != null || preset.backCameraInfo != null;
            if (valid) {
                // facing 1 is the front camera, 0 the back camera
                if (targetCameraFacing == 1 && preset.frontCameraInfo == null) {
                    logMessage(callback, Log.WARN, "supportedPreset -> Front camera not supporting " + previewPresetId + " but back camera is -> allowed");
                } else if (targetCameraFacing == 0 && preset.backCameraInfo == null) {
                    logMessage(callback, Log.WARN, "supportedPreset -> Back camera not supporting " + previewPresetId + " but front camera is -> allowed");
                }
            }
        } else {
            logMessage(callback, Log.ERROR, "supportedPreset -> preset " + previewPresetId + " not found!");
        }
        return valid;
    }

    /**
     * Drops the message when the callback is null. Callers pass zixiLogger, which is null before
     * initialization and after termination, so validation messages vanish then.
     */
    private static void logMessage(ZixiLogEvents callback, int level, String msg) {
        if (callback != null) {
            callback.logMessage(level, TAG, msg);
        }
    }

    /**
     * Checks settings before a stream starts and may change them. Protocol 0 needs server settings
     * and a host name. After that, it needs either file-transfer settings with a local file and a
     * remote location, or a channel name with a supported preset and encoder. Protocol 1 needs
     * RTMP settings with a non-empty URL, a supported preset and a supported encoder. Any other
     * protocol id, missing protocol or null settings returns false.
     */
    private static boolean validateSettings(ZixiSettings settings, int targetCameraFacing, ZixiLogEvents callback) {
        boolean valid = settings != null;
        if (valid) {
            if (settings.protocol == null) {
                logMessage(callback, Log.WARN, "validateSettings -> protocol not set");
                valid = false;
            } else if (settings.protocol.protocolId == 0) {
                logMessage(callback, Log.DEBUG, "validateSettings zixi");
                if (settings.server != null) {
                    if (settings.server.userName == null || settings.server.userName.length() == 0) {
                        // Changes the caller's settings object: a blank user name is replaced in
                        // place, so the same object keeps the generated value after this call.
                        settings.server.userName = C.DEVICE_DEBUG_INFO;
                        logMessage(callback, Log.WARN, "validateSettings no username provided, generating...");
                    }
                    if (settings.server.hostName == null || settings.server.hostName.length() == 0) {
                        logMessage(callback, Log.WARN, " validateSettings no target broadcaster provided");
                        valid = false;
                    } else if (settings.server.fileSettings != null) {
                        logMessage(callback, Log.INFO, "validateSettings - fileTransfer");
                        if (settings.server.fileSettings.localFileName == null || settings.server.fileSettings.localFileName.length() == 0) {
                            logMessage(callback, Log.WARN, "validateSettings - no local filename");
                            valid = false;
                        } else if (settings.server.fileSettings.remoteLocation == null || settings.server.fileSettings.remoteLocation.length() == 0) {
                            logMessage(callback, Log.WARN, "validateSettings - no remote location");
                            valid = false;
                        } else {
                            logMessage(callback, Log.DEBUG, "validateSettings zixi - file transfer OK");
                        }
                    } else {
                        logMessage(callback, Log.INFO, "validateSettings - zixi out");
                        if (settings.server.channelName == null || settings.server.channelName.length() == 0) {
                            logMessage(callback, Log.WARN, "validateSettings - no channel");
                            valid = false;
                        }
                        // The encoder check runs only when the preset check passed, so a bad
                        // preset stops validation before the HEVC support check is reached.
                        if (valid) {
                            valid = supportedPreset(settings.video.frameSizePreset, targetCameraFacing, callback);
                            if (valid) {
                                valid = supportsEncoder(settings.video, callback);
                            }
                        }

                        // Only logs the bitrates; whether audio is present does not change the
                        // result.
                        if (valid && settings.video != null && settings.audio != null) {
                            logMessage(callback, Log.DEBUG, "validateSettings zixi - OK v/a bitrates [" + settings.video.bitrate + "/" + settings.audio.bitrate + "]");
                        } else if (valid && settings.video != null) {
                            logMessage(callback, Log.DEBUG, "validateSettings zixi - OK video only bitrate [" + settings.video.bitrate + "]");
                        }
                    }

                } else {
                    logMessage(callback, Log.WARN, "validateSettings server setting null!");
                    valid = false;
                }

            } else if (settings.protocol.protocolId == 1) {
                logMessage(callback, Log.DEBUG, "validateSettings rtmp");
                if (settings.rtmp == null) {
                    logMessage(callback, Log.ERROR, "validateSettings rtmp settings not set");
                    valid = false;
                } else if (settings.rtmp.URL != null && settings.rtmp.URL.length() > 0) {
                    // A missing stream name is logged but does not make the settings invalid; only
                    // the URL is required.
                    if (settings.rtmp.streamName == null || settings.rtmp.streamName.length() == 0) {
                        logMessage(callback, Log.DEBUG, "validateSettings rtmp - Stream name not set");
                    }
                } else {
                    logMessage(callback, Log.DEBUG, "validateSettings rtmp - Url not set");
                    valid = false;
                }
                // The &= form still calls supportedPreset after a URL failure, so its log lines
                // appear, but the result stays false.
                valid &= supportedPreset(settings.video.frameSizePreset, targetCameraFacing, callback);
                if (valid) {
                    valid &= supportsEncoder(settings.video, callback);

                }
            } else {
                logMessage(callback, Log.WARN, "validateSettings -> invalid protocol");
                valid = false;
            }

        } else {
            logMessage(callback, Log.WARN, "validateSettings -> settings are null");
        }
        return valid;
    }


    private boolean checkPermissionsForSession(ZixiSettings publishSessionArgs) {
        return true;
    }

    /**
     * False before initialization completes, during terminate(), and after it; true otherwise.
     */
    public boolean initialized() {
        return state != null ? state.isInitialized() : false;
    }

    /**
     * Holds output and camera state for the SDK. Most transitions apply only from a specific
     * source state and are silently ignored otherwise. disconnecting, disconnectedFromTarget,
     * cameraConnectFailed, terminating and terminated set their state unconditionally. Transitions
     * that the client should see are reported through eventsHandler.
     */
    private static class ZixiOnAirState {

        private final ZixiOnAirStatusEvents eventsHandler;
        @OnAirState
        private int state = STATE_UNINIT;
        @CameraState
        private int cameraState = CAMERA_STATE_DISCONNECTED;
        /**
         * Set by havePreview when the preview reports its surface is ready, and cleared by
         * previewLost. Together with cameraState it decides when camera preview may start.
         */
        private boolean haveUiSurface = false;

        ZixiOnAirState(ZixiOnAirStatusEvents callback) {
            eventsHandler = callback;
        }

        /**
         * Requires a UI surface and an active camera preview as well as an idle or live output
         * state. For example, DISCONNECTED with preview running gives true, but CONNECTED_INIT
         * gives false during encoder start-up, which blocks both starting and stopping a stream in
         * that window.
         */
        public boolean canConnect() {
            return (state == STATE_DISCONNECTED || state == STATE_CONNECTED || state == STATE_RECONNECTING) && haveUiSurface && cameraState == CAMERA_STATE_PREVIEW;
        }

        /**
         * DISCONNECTING counts as disconnected, so a new start is not refused just because
         * teardown is still running.
         */
        public boolean disconnected() {
            return state == STATE_DISCONNECTED || state == STATE_DISCONNECTING;
        }

        public boolean connected() {
            return state == STATE_CONNECTED || state == STATE_CONNECTED_INIT || state == STATE_RECONNECTING;
        }

        /**
         * Fires the initialized event only on the first move out of UNINIT. A repeated call has no
         * effect until terminated() resets the state.
         */
        public void initialized() {
            if (state == STATE_UNINIT) {
                state = STATE_DISCONNECTED;
                if (eventsHandler != null) {
                    eventsHandler.zixiOnAirSdkInitialized();
                }
            }
        }

        /**
         * Only a pending connect can fail. A failure reported in any other state leaves the state
         * alone and sends no event.
         */
        public void failedToConnectToTarget(int statusCode) {
            if (state == STATE_CONNECTING) {
                state = STATE_DISCONNECTED;
                if (eventsHandler != null) {
                    eventsHandler.zixiOnAirFailedToStart(statusCode);
                }
            }
        }

        public void connectingToTarget() {
            if (state == STATE_DISCONNECTED) {
                logMessage("Output: Disconnected -> Connecting");
                state = STATE_CONNECTING;
            }
        }

        /**
         * Records that the UI surface exists. Returns true when the camera is already open, so the
         * caller starts preview now. Otherwise cameraConnected will report true later, so preview
         * starts whichever of the two arrives last.
         */
        boolean havePreview() {
            haveUiSurface = true;

            return cameraState == CAMERA_STATE_CONNECTED || cameraState == CAMERA_STATE_PREVIEW;

        }

        /**
         * Returns whether preview was running when the surface went away, so the caller stops
         * camera preview only in that case. The surface flag is cleared either way.
         */
        boolean previewLost() {
            boolean ret = (cameraState == CAMERA_STATE_PREVIEW);
            haveUiSurface = false;
            if (cameraState == CAMERA_STATE_PREVIEW) {
                cameraState = CAMERA_STATE_CONNECTED;
                logMessage("Camera: Preview -> Connected due to lost ui surface");
            }
            return ret;
        }

        /**
         * Returns true only on the DISCONNECTED -> CONNECTED transition while a UI surface is
         * already present. This is the counterpart of havePreview for the case where the camera
         * opens second.
         */
        @SuppressWarnings("UnusedReturnValue")
        boolean cameraConnected() {
            if (cameraState == CAMERA_STATE_DISCONNECTED) {
                cameraState = CAMERA_STATE_CONNECTED;
                if (haveUiSurface) {
                    logMessage("Camera: Disconnected -> Connected + notify start preview");
                    return true;
                } else {
                    logMessage("Camera: Disconnected -> Connected");
                }
            }
            return false;
        }

        void cameraPreviewEnded() {
            if (cameraState == CAMERA_STATE_PREVIEW) {
                logMessage("Camera: Preview -> Connected");
                cameraState = CAMERA_STATE_CONNECTED;
            }
        }

        void cameraPreviewStarted() {
            if (cameraState == CAMERA_STATE_CONNECTED) {
                logMessage("Camera: Connected -> Preview");
                cameraState = CAMERA_STATE_PREVIEW;
            }
        }

        void cameraDisconnected() {
            if (cameraState == CAMERA_STATE_CONNECTED) {
                logMessage("Camera: Connected -> Disconnected");
                cameraState = CAMERA_STATE_DISCONNECTED;
            }
        }

        private void logMessage(String msg) {
            Log.i(ZixiOnAirState.class.getSimpleName(), msg);
        }


        public void connectedToTarget() {
            if (state == STATE_CONNECTING) {
                state = STATE_CONNECTED_INIT;
                if (eventsHandler != null) {
                    eventsHandler.zixiOnAirWillStart();
                }
            }
        }

        public void streamStarted() {
            if (state == STATE_CONNECTED_INIT) {
                logMessage("Output: Connected init stream -> Connected");
                state = STATE_CONNECTED;
                if (eventsHandler != null) {
                    eventsHandler.zixiOnAirDidStart();
                }
            }
        }

        /**
         * Always ends in DISCONNECTING, whatever the prior state; the three branches only choose
         * the log text.
         */
        public void disconnecting() {
            if (state == STATE_RECONNECTING) {
                logMessage("Output: Reconnected -> Disconnecting");
            } else if (state == STATE_CONNECTED_INIT) {
                logMessage("Output: Connected init stream -> Disconnecting");
            } else if (state == STATE_CONNECTED) {
                logMessage("Output: Connected -> Disconnecting");
            }
            state = STATE_DISCONNECTING;
        }

        /**
         * Always reports finish with status 0, even if the output never got past connecting.
         */
        public void disconnectedFromTarget() {
            state = STATE_DISCONNECTED;
            if (eventsHandler != null) {
                eventsHandler.zixiOnAirDidFinish(0);
            }
        }

        public void cameraConnectFailed() {
            cameraState = CAMERA_STATE_DISCONNECTED;
            logMessage("Camera: Failed to connect!");
        }

        public boolean isCameraConnected() {
            return cameraState == CAMERA_STATE_CONNECTED || cameraState == CAMERA_STATE_PREVIEW;
        }

        public boolean isInitialized() {
            return state != STATE_UNINIT && state != STATE_FINALIZING;
        }

        /**
         * Covers CONNECTING, CONNECTED_INIT, CONNECTED and RECONNECTING, the states in which the
         * session may hold local network interfaces.
         */
        public boolean canUpdateLocalNics() {
            return state == STATE_CONNECTED || state == STATE_CONNECTING || state == STATE_CONNECTED_INIT || state == STATE_RECONNECTING;
        }

        /**
         * Same state set as canUpdateLocalNics. Once handleDisconnect moves to DISCONNECTING, this
         * turns false and the one-second statistics loop stops.
         */
        private boolean needStatistics() {
            return state == STATE_CONNECTED || state == STATE_CONNECTING || state == STATE_CONNECTED_INIT || state == STATE_RECONNECTING;
        }

        void statistics(Object zixiStatistics) {
            eventsHandler.zixiOnAirStatistics(zixiStatistics);
        }


        /**
         * Called straight from the session's callbacks, not through the handler, so these
         * transitions happen on whatever thread the session uses.
         */
        void onReconnecting() {
            if (state == STATE_CONNECTED || state == STATE_CONNECTED_INIT) {
                state = STATE_RECONNECTING;
                if (eventsHandler != null) {
                    eventsHandler.zixiOnAirConnectivityLost();
                }
            }
        }

        void onReconnected() {
            if (state == STATE_RECONNECTING) {
                state = STATE_CONNECTED;
                if (eventsHandler != null) {
                    eventsHandler.zixiOnAirReconnected();
                }
            }
        }

        public boolean reconnecting() {
            return state == STATE_RECONNECTING;
        }

        /**
         * FINALIZING makes isInitialized() false while the handler tears down. terminated() then
         * returns to UNINIT, so initialize() can run again.
         */
        public void terminating() {
            state = STATE_FINALIZING;
            logMessage("terminating...");
        }

        public void terminated() {
            state = STATE_UNINIT;
            logMessage("terminated");
        }
    }

    /**
     * Held weakly, so every use checks get() for null. handleConnect and handleInitialize pass
     * get() on without a check.
     */
    private final WeakReference<Context> contextRef;
    private final ZixiSession zixiSession;
    private final boolean deviceIsTransposed;
    /**
     * The handler and its thread are created on the first initialize() and are not cleared by
     * terminate(), so later initialize() calls reuse the same thread.
     */
    private ZixiOnAirHandler handler;
    private HandlerThread onAirThread;
    /**
     * Both are created in handleInitialize and set to null in handleTerminate. Public methods
     * null-check them so that calls before initialization or after termination do nothing.
     */
    private CameraHolder cameraHolder;
    private ZixiOnAirPreview preview;
    private ZixiLogger zixiLogger;

    /**
     * Created only in handleConnect, when bonding is requested on Lollipop or later.
     * gatherStatistics uses it whenever bonding is enabled in the session settings.
     */
    private NetworkHelper networkHelper;

    /**
     * Lets onLostUiSurface block until handleDisconnect, on the handler thread, has finished
     * tearing the stream down.
     */
    private Object internalDestroyLock = new Object();

    private NetworkHelper.INetworkHelperEvents networkHelperEvents = new NetworkHelper.INetworkHelperEvents() {
        @Override
        public void onNetworkChanged(String[] ips) {
            // A null IP list is logged as zero interfaces but is still forwarded as null.
            int nicsCount = (ips != null ? ips.length : 0);
            sdkLogMessage(Log.INFO, "localNicsChanged " + nicsCount);
            // Checked here to avoid posting needless messages, and checked again in
            // handleUpdateLocalNics because the state can change before the message is handled.
            if (state.canUpdateLocalNics()) {
                sdkLogMessage(Log.DEBUG, "dispatching localNicsChanged");
                handler.updateLocalNics(ips);
            }
        }
    };

    private final ZixiCameraEvents cameraEvents = new ZixiCameraEvents() {


        @Override
        public void onManualFocusResult(boolean result) {
            // The preview is told first, then the client's camera handler, if one is still
            // reachable.
            preview.manualFocusResult(result);
            if (cameraEventsHandlerRef != null && cameraEventsHandlerRef.get() != null) {
                cameraEventsHandlerRef.get().onManualFocusEnded(result);
            }
        }

        @Override
        public void onConnected(ZixiCamera camera) {

            if (cameraEventsHandlerRef != null && cameraEventsHandlerRef.get() != null) {
                cameraEventsHandlerRef.get().onConnectedToCamera(camera);
            }
            // Posts the preview start only when the UI surface was already there. If not,
            // onPreviewInitialized starts preview once the surface arrives.
            if (state.cameraConnected()) {
                handler.startCameraPreview();
            }

        }

        @Override
        public void onDisconnected(ZixiCamera camera) {
            if (cameraEventsHandlerRef != null && cameraEventsHandlerRef.get() != null) {
                cameraEventsHandlerRef.get().onDisconnectedFromCamera(camera);
            }
            state.cameraDisconnected();
        }

        @Override
        public void onPreviewStarted(ZixiCamera camera, int previewPresetId) {
            // Once frames flow, the preview becomes the frame listener and the client gets the
            // width, height and fps of the preset that started.
            state.cameraPreviewStarted();
            cameraHolder.setFrameListener(preview);
            if (statusCallbackRef != null && statusCallbackRef.get() != null) {
                ZixiCameraPreset preset = VideoSettings.PRESETS(previewPresetId);
                statusCallbackRef.get().zixiOnAirCaptureInfo(preset.width, preset.height, preset.fps);
            }
        }

        @Override
        public void onPreviewEnded(ZixiCamera camera) {
            state.cameraPreviewEnded();
        }

        @Override
        public void onConnectFailed() {
            // Resets the camera to DISCONNECTED from any state, so a later successful onConnected
            // can go through cameraConnected again.
            state.cameraConnectFailed();
        }
    };
    private final ZixiOnAirPreview.PreviewEvents previewEvents = new ZixiOnAirPreview.PreviewEvents() {
        @Override
        public void onPreviewInitialized() {
            // The surface-side half of the preview start handshake: it posts the start only if the
            // camera is already open.
            if (state.havePreview()) {
                handler.startCameraPreview();
            }
        }

        @Override
        public void onPreviewTerminated() {
            // Camera preview is stopped directly on the calling thread, and only if it was
            // running.
            if (state.previewLost()) {
                cameraHolder.stopPreview();
            }
        }

        @Override
        public ZixiCameraPreset getTargetPreset() {
            // Prefers the preset from the session settings, which exist after a connect. Before
            // any connect it uses recordingPreset.
            if (zixiSession != null && zixiSession.settings != null && zixiSession.settings.video != null) {
                return VideoSettings.PRESETS(zixiSession.settings.video.frameSizePreset);
            } else {
                return VideoSettings.PRESETS(recordingPreset);
            }
        }

        @Override
        public int getScreenOrientation() {
            // Returns one of the Surface.ROTATION_* values, or -1 when no context or display is
            // available.
            if (contextRef != null && contextRef.get() != null) {
                WindowManager mgr = (WindowManager) contextRef.get().getSystemService(Context.WINDOW_SERVICE);
                if (mgr != null && mgr.getDefaultDisplay() != null) {
                    return mgr.getDefaultDisplay().getRotation();
                }
            }
            return -1;// default / unknown
        }

        @Override
        public DisplayMetrics getDisplayMetrics() {
            if (contextRef != null && contextRef.get() != null) {
                WindowManager mgr = (WindowManager) contextRef.get().getSystemService(Context.WINDOW_SERVICE);
                if (mgr != null && mgr.getDefaultDisplay() != null) {
                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    // getRealMetrics gives the full display size, including areas used by system
                    // decorations, rather than the app window size.
                    mgr.getDefaultDisplay().getRealMetrics(displayMetrics);
                    return displayMetrics;
                }
            }
            return null;
        }

        @Override
        public void onLostUiSurface() {
            sdkLogMessage(Log.WARN, "onLostUiSurface");
            // While streaming, this blocks the calling thread until handleDisconnect has run. The
            // lock is taken before posting so that handleDisconnect cannot call notifyAll before
            // wait() begins. An interrupt ends the wait early and the method goes on without
            // waiting for teardown to finish.
            if (state.connected() || state.reconnecting()) {
                synchronized (internalDestroyLock) {
                    handler.disconnect();
                    try {
                        internalDestroyLock.wait();
                    } catch (InterruptedException e) {
                        // eat
                    }
                }
            }

            // Runs after any disconnect has finished, so camera preview stops only once the
            // encoder has been detached from the preview.
            if (cameraHolder != null) {
                sdkLogMessage(Log.WARN, "onLostUiSurface - camera preview stop");
                cameraHolder.stopPreview();
                sdkLogMessage(Log.WARN, "onLostUiSurface - camera preview stopped");
            }

            sdkLogMessage(Log.WARN, "onLostUiSurface - done");
        }

        @Override
        public void onRawFrame(byte[] cpuSafe, int ringSize) {
            // Only the frame buffer is forwarded; ringSize is not passed on to the client.
            if (rawFramesEventsHandlerRef != null && rawFramesEventsHandlerRef.get() != null) {
                rawFramesEventsHandlerRef.get().onRawVideo(cpuSafe);
            }
        }
    };

    /**
     * All client callbacks are held weakly. A client that keeps no strong reference of its own
     * stops getting events once the object is collected, and nothing reports this.
     */
    private WeakReference<ZixiOnAirStatusEvents> statusCallbackRef;
    private WeakReference<ZixiOnAirEncodedFramesEvents> encodedFramesCallbackRef;

    private WeakReference<ZixiOnAirRawFramesEvents> rawFramesEventsHandlerRef;
    private WeakReference<ZixiOnAirCameraEvents> cameraEventsHandlerRef;
    private WeakReference<ZixiLogEvents> logCallbackRef;


    /**
     * Bridges state transitions to the client's status handler. The bitrate event is applied to
     * the session's video encoder instead of being forwarded. The last three methods do nothing;
     * capture info reaches the client directly from the camera and preset code.
     */
    private final ZixiOnAirState state = new ZixiOnAirState(new ZixiOnAirStatusEvents() {
        @Override
        public void zixiOnAirSdkInitialized() {
            if (statusCallbackRef != null && statusCallbackRef.get() != null) {
                statusCallbackRef.get().zixiOnAirSdkInitialized();
            }
        }

        @Override
        public void zixiOnAirWillStart() {
            if (statusCallbackRef != null && statusCallbackRef.get() != null) {
                statusCallbackRef.get().zixiOnAirWillStart();
            }
        }

        @Override
        public void zixiOnAirDidStart() {
            if (statusCallbackRef != null && statusCallbackRef.get() != null) {
                statusCallbackRef.get().zixiOnAirDidStart();
            }
        }

        @Override
        public void zixiOnAirFailedToStart(int statusCode) {
            if (statusCallbackRef != null && statusCallbackRef.get() != null) {
                statusCallbackRef.get().zixiOnAirFailedToStart(statusCode);
            }
        }

        @Override
        public void zixiOnAirDidFinish(int statusCode) {
            if (statusCallbackRef != null && statusCallbackRef.get() != null) {
                statusCallbackRef.get().zixiOnAirDidFinish(statusCode);
            }
        }

        @Override
        public void zixiOnAirStatistics(Object zixiStatistics) {
            if (statusCallbackRef != null && statusCallbackRef.get() != null) {
                statusCallbackRef.get().zixiOnAirStatistics(zixiStatistics);
            }
        }

        @Override
        public void zixiOnAirVideoEncoderBitrateSet(int bitrate, int previousBitrate) {
            if (zixiSession != null && zixiSession.getVideoEncoder() != null) {
                // The session or its encoder may not exist outside a stream, so the bitrate is
                // applied only when both are present.
                zixiSession.getVideoEncoder().setBitrate(bitrate);
            }
        }

        @Override
        public void zixiOnAirReconnected() {
            if (statusCallbackRef != null && statusCallbackRef.get() != null) {
                statusCallbackRef.get().zixiOnAirReconnected();
            }
        }

        @Override
        public void zixiOnAirConnectivityLost() {
            if (statusCallbackRef != null && statusCallbackRef.get() != null) {
                statusCallbackRef.get().zixiOnAirConnectivityLost();
            }
        }

        @Override
        public void zixiFileTransferComplete(long size) {
        }

        @Override
        public void zixiOnAirCaptureInfo(int width, int height, float fps) {
        }

        @Override
        public void zixiOnAirFileFinalized(long size) {
        }
    });

    /**
     * Pairs the blocking wait in initialize() and terminate() with the notifyAll at the end of
     * handleInitialize and handleTerminate.
     */
    private final Object stopLock = new Object();


    /**
     * The preset the camera and preview are currently set to. It is updated by
     * handleSetPreviewPreset and handleInitialize, and its default matches the one used by
     * initialize().
     */
    private int recordingPreset = 37;

    /**
     * Starts no thread. The session callbacks below post to the handler, so they assume
     * initialize() has already created it.
     */
    public ZixiOnAirSdk(Context context) {
        contextRef = new WeakReference<>(context);
        deviceIsTransposed = isDeviceDefaultOrientationLandscape(context);
        zixiSession = new ZixiSession(new ZixiSession.ZixiSessionEvents() {
            @Override
            public void onConnectedToTarget() {
                // Posting moves session results onto the handler thread, so they are ordered with
                // the connect and disconnect messages.
                handler.connectedToTarget();
            }

            @Override
            public void onFailedToConnectToTarget(int error) {
                handler.failedToConnectToTarget(error);
            }

            @Override
            public void onVideoEncoderInitialized() {
                handler.videoEncoderInitialized();
            }

            @Override
            public void onMicrophoneInitialized() {
                handler.onMicrophoneInitiaizlied();
            }

            @Override
            public void onAudioEncoderInitialized() {
                handler.onAudioEncoderInitialized();
            }

            @Override
            public void onReconnecting() {
                state.onReconnecting();
            }

            @Override
            public void onReconnected() {
                state.onReconnected();
            }

            // Raw audio and encoder feedback from the session are not used by this class.
            @Override
            public void onRawAudioBuffer(byte[] buffer, int size, long timestamp) {
            }

            @Override
            public void onVideoEncoderFeedback(int feedback) {
            }
        }, intermidateLog);
    }

    /**
     * Unlike IntermidateLog, this has no android.util.Log fallback: without a client log callback,
     * these messages are dropped.
     */
    private void sdkLogMessage(int level, String message) {
        if (logCallbackRef != null && logCallbackRef.get() != null) {
            logCallbackRef.get().logMessage(level, TAG, message);
        }
    }

    /**
     * Switches the camera first when its facing differs, then applies the preset only when the id
     * differs from the current one.
     */
    private void handleSetPreviewPresetAndCamera(int presetId, int targetCameraFacing, boolean verticalOrientation) {
        if (cameraHolder.getCameraFacing() != targetCameraFacing) {
            cameraHolder.switchCamera();
        }
        if (recordingPreset != presetId) {
            handleSetPreviewPreset(presetId, verticalOrientation);
        }
    }

    private void handleSetPreviewPreset(int presetId, boolean verticalOrientation) {
        // Acts only when the preset id or the vertical orientation differs from the current
        // values; otherwise the call changes nothing.
        if (presetId != recordingPreset || verticalOrientation != preview.verticalOrientation()) {// we can set also vertical orientation here!
            // If the camera is not open, the request is dropped and recordingPreset keeps its old
            // value.
            if (state.isCameraConnected()) {
                // Preview is stopped before the preview's surfaces are reconfigured, so the camera
                // does not keep writing into surfaces that are being replaced.
                if (cameraHolder.previewing()) {
                    cameraHolder.stopPreview();
                }
                sdkLogMessage(Log.INFO, "handleSetPreviewPreset::trying to set presetId " + presetId);
                preview.setPreviewPreset(presetId, cameraHolder.getCameraFacing(), verticalOrientation);

                // Hands the camera holder the surfaces the preview rebuilt for the new preset, and
                // the preset id.
                cameraHolder.setDisplaySurfaceTexture(preview.getCameraSurface(), preview.getImageRecorderSurface(), presetId);
                ZixiCameraPreset oldPresetDbg = VideoSettings.PRESETS(recordingPreset);
                ZixiCameraPreset newConfigDbg = VideoSettings.PRESETS(presetId);
                // recordingPreset changes only after the surfaces are rebound, so getTargetPreset
                // and later comparisons see the preset actually in use.
                recordingPreset = presetId;
                if (statusCallbackRef != null && statusCallbackRef.get() != null) {
                    statusCallbackRef.get().zixiOnAirCaptureInfo(newConfigDbg.width, newConfigDbg.height, newConfigDbg.fps);
                }
                sdkLogMessage(Log.INFO, "handleSetPreviewPreset::preview preset " + oldPresetDbg.toString() + " -> " + newConfigDbg.toString());
            }
        }

    }

    /**
     * Reports the failure only if the state was still CONNECTING, then tears down whatever the
     * session had set up.
     */
    private void handleFailedToConnectToTarget(int statusCode) {
        state.failedToConnectToTarget(statusCode);
        zixiSession.terminate();
    }

    /**
     * Enters CONNECTED_INIT and fires the will-start event, starts encoder initialization, and
     * schedules the first statistics sample one second later.
     */
    private void handleConnectedToTarget() {
        state.connectedToTarget();
        zixiSession.initializeEncoders();
        handler.gatherStatistics();
    }

    private void handleMicrophoneInitialized() {
        maybeStartRecording();
    }

    private void handleAudioEncoderInitialized() {
        maybeStartRecording();
    }

    private void handleVideoEncoderInitialized() {
        maybeStartRecording();
    }

    /**
     * Called after each of the microphone, audio encoder and video encoder callbacks. It starts
     * streaming once the session reports it is fully initialized while the state is still
     * CONNECTED_INIT. Because streamStarted only moves out of CONNECTED_INIT, a later callback
     * cannot fire the did-start event again. Handing the encoder to the preview is what starts
     * frames flowing into it.
     */
    private void maybeStartRecording() {
        if (zixiSession.initialized() && state.state == STATE_CONNECTED_INIT) {
            state.streamStarted();
            sdkLogMessage(Log.INFO, "Starting encoders");
            preview.setVideoEncoder(zixiSession.getVideoEncoder());
        }
    }

    /**
     * Moves to DISCONNECTING first, which also ends the statistics loop. It detaches the encoder
     * from the preview before terminating the session, then reports finish, then wakes any
     * onLostUiSurface waiter. The notify comes last so that the waiter resumes only after the
     * session is gone.
     */
    private void handleDisconnect() {
        sdkLogMessage(Log.INFO, "handleDisconnect");
        state.disconnecting();
        sdkLogMessage(Log.DEBUG, "handleDisconnect - shutting down encoders");
        preview.setVideoEncoder(null);
        sdkLogMessage(Log.DEBUG, "handleDisconnect - disconnecting");
        zixiSession.terminate();
        state.disconnectedFromTarget();
        synchronized (internalDestroyLock) {
            internalDestroyLock.notifyAll();
        }
        sdkLogMessage(Log.INFO, "handleDisconnect - done");
    }


    /**
     * Prepares the settings and the preview, then starts the session; the result comes back later
     * through onConnectedToTarget or onFailedToConnectToTarget.
     */
    private void handleConnect(ZixiSettings session) {
        // protocol id 0 is zixi
        if (session.protocol.protocolId == 0) {
            boolean bonding = session.server.bonding;
            // Bonding collects the device's current IP addresses and creates the network helper,
            // which then reports interface changes through networkHelperEvents.
            if (bonding && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                sdkLogMessage(Log.DEBUG, "handleConnect checking device NICs");
                networkHelper = NetworkHelper.create(contextRef.get(), networkHelperEvents);
                String[] nics = networkHelper.getIps();
                if (nics != null) {
                    StringBuilder nicsDbg = new StringBuilder();
                    nicsDbg.append("handleConnect found ");
                    nicsDbg.append(nics.length);
                    nicsDbg.append(" nics:");
                    for (int i = 0; i < nics.length; ++i) {
                        nicsDbg.append(" [");
                        nicsDbg.append(nics[i]);
                        nicsDbg.append("]");
                    }
                    sdkLogMessage(Log.DEBUG, nicsDbg.toString());

                    // Writes into the caller's settings object, so the list of addresses stays on
                    // it after the call.
                    session.server.nics = nics;
                } else {
                    sdkLogMessage(Log.DEBUG, "handleConnect found 0 nics");
                    session.server.nics = null;
                }
            } else if (bonding && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                sdkLogMessage(Log.WARN, "handleConnect bonding on android version " + Build.VERSION.SDK_INT + " ignoring...");
                // Bonding is turned off in the caller's settings when the Android version is older
                // than Lollipop, rather than the connect being refused.
                session.server.bonding = false;
            }
        }
        //check that the preview's preset and current session's preset match
        if (preview.recordingPreset() != session.video.frameSizePreset || preview.verticalOrientation() != session.advanced.verticalOrientation) {
            // The camera must be open for this to apply, because handleSetPreviewPreset drops the
            // change otherwise.
            sdkLogMessage(Log.DEBUG, "handleConnect changing ui preset, and capture buffer");
            handleSetPreviewPreset(session.video.frameSizePreset, session.advanced.verticalOrientation);
        }

        sdkLogMessage(Log.DEBUG, "handleConnect initializing session");
        zixiSession.initialize(session);
    }


    /**
     * Binds the camera to the preview's surfaces at the current preset and gives the preview the
     * camera holder; onPreviewStarted follows once frames arrive.
     */
    private void handleStartCameraPreview() {
        cameraHolder.setDisplaySurfaceTexture(preview.getCameraSurface(), preview.getImageRecorderSurface(), recordingPreset);
        preview.setCameraRef(cameraHolder);
    }

    private void handleStopCameraPreview() {
    }

    /**
     * Tears down the camera before the preview and clears both fields so that public methods
     * become no-ops. It stops the logger last, so teardown messages can still be written, then
     * wakes terminate().
     */
    private void handleTerminate() {
        synchronized (stopLock) {
            sdkLogMessage(Log.INFO, "handleTerminate - start");
            cameraHolder.terminate();
            preview.terminate();
            cameraHolder = null;
            preview = null;
            sdkLogMessage(Log.INFO, "handleTerminate - shutting down log");
            zixiLogger.terminate();
            zixiLogger = null;
            stopLock.notifyAll();
        }
        Log.e(TAG, "handleTerminate - done");
    }

    /**
     * Order matters here. The logger comes first because the preview, the capability probes and
     * the camera holder all use it. The device caps must be gathered before the classification
     * matrix that combines them. The state moves to initialized only after the camera holder has
     * started, then initialize() is woken.
     */
    private void handleInitialize(int targetCameraFacing, @ZixiOnAirPreview.PREVIEW_MODE int previewMode, int previewPresetId) {
        synchronized (stopLock) {
            // Resets the flag to match the newly created preview, so handleSetEmitScreenshots
            // compares against that preview's actual setting.
            emitScreenshots = false;
            zixiLogger = new ZixiLogger(internalLog);
            zixiLogger.start();
            recordingPreset = previewPresetId;

            preview = new ZixiOnAirPreview(previewEvents, recordingPreset, new Handler(), previewMode, zixiLogger, contextRef.get(), deviceIsTransposed);

            CameraHolder.getDeviceCaps(contextRef.get(), zixiLogger);
            VideoEncoderBase.getDeviceCaps(zixiLogger);
            AudioEncoderBase.getDeviceCaps(zixiLogger);
            VideoSettings.generateDataClassificationMatrix(CameraHolder.deviceCaps(), VideoEncoderBase.deviceCaps(), AudioEncoderBase.deviceCaps(), zixiLogger);
            cameraHolder = new CameraHolder(contextRef.get(), cameraEvents, zixiLogger, targetCameraFacing, previewPresetId);
            cameraHolder.initialize();
            state.initialized();
            stopLock.notifyAll();
        }
    }


    /**
     * Uses facing 0, preview mode 0 and the same default preset id that recordingPreset starts
     * with.
     */
    public boolean initialize() {
        return initialize(0, 0, 37);
    }


    /**
     * Blocks the caller until handleInitialize has run on the handler thread. Returns true
     * whenever a handler exists, which is always after the first call.
     */
    public boolean initialize(int targetCameraFacing, @ZixiOnAirPreview.PREVIEW_MODE int previewMode, int previewPresetId) {
        if (onAirThread == null) {
            onAirThread = new HandlerThread("ZixiOnAirThread");
            onAirThread.start();
            handler = new ZixiOnAirHandler(onAirThread.getLooper());
        }
        if (handler != null) {
            // The lock is held while posting, so handleInitialize, which needs the same lock,
            // cannot call notifyAll before wait() releases it. If the wait is interrupted, the
            // method still returns true without the handler having finished.
            synchronized (stopLock) {
                handler.initialize(targetCameraFacing, previewMode, previewPresetId);
                try {
                    stopLock.wait();
                } catch (InterruptedException e) {
                    // eat
                }
            }
            return true;
        } else
            return false;
    }


    /**
     * Needs a prior initialize(), since it posts to the handler and waits for handleTerminate to
     * notify. The lock is taken before posting for the same reason as in initialize().
     */
    public void terminate() {
        sdkLogMessage(Log.INFO, "terminate");

        synchronized (stopLock) {
            // FINALIZING is set before the message is posted, so initialized() already reports
            // false while teardown runs.
            state.terminating();
            handler.terminate();
            try {
                stopLock.wait();
            } catch (InterruptedException e) {
                // eat
            }
            state.terminated();
        }
        sdkLogMessage(Log.INFO, "terminated");
    }


    /**
     * Message ids used by ZixiOnAirHandler; each one maps to a single handle* method in
     * handleMessage.
     */
    private static final int MSG_ID_INITIALIZE = 0;
    private static final int MSG_ID_TERMINATE = 1;
    private static final int MSG_ID_START_CAMERA_PREVIEW = 2;
    private static final int MSG_ID_STOP_CAMERA_PREVIEW = 3;
    private static final int MSG_ID_CONNECT = 4;
    private static final int MSG_ID_DISCONNECT = 5;
    private static final int MSG_ID_VIDEO_ENCODER_INITIALIZED = 6;
    private static final int MSG_ID_CONNECTED_TO_TARGET = 7;
    private static final int MSG_ID_FAILED_TO_CONNECT_TO_TARGET = 8;
    private static final int MSG_ID_AUDIO_ENCODER_INITIALIZED = 9;
    private static final int MSG_ID_MICROPHONE_INITIALIZED = 10;
    private static final int MSG_ID_SET_PREVIEW_PRESET = 11;
    private static final int MSG_ID_SET_CAMERA_AND_PRESET = 12;
    private static final int MSG_ID_UPDATE_LOCAL_NICS = 13;
    private static final int MSG_ID_STATISTICS = 14;
    private static final int MSG_ID_EMIT_SCREENSHOTS = 15;


    /**
     * An immutable holder that carries the initialize() arguments to the handler thread in
     * Message.obj.
     */
    private static class InitializeMessage {
        public final int targetCameraFacing;
        public final int previewPresetId;

        @ZixiOnAirPreview.PREVIEW_MODE
        public final int previewMode;


        public static InitializeMessage create(int targetCameraFacing, int previewMode, int previewPresetId) {
            return new InitializeMessage(targetCameraFacing, previewMode, previewPresetId);
        }

        private InitializeMessage(int targetCameraFacing, int previewMode, int previewPresetId) {
            this.targetCameraFacing = targetCameraFacing;
            this.previewPresetId = previewPresetId;
            this.previewMode = previewMode;
        }
    }

    /**
     * Carries the camera facing, preset and orientation for the two preset messages. The facing is
     * read only for MSG_ID_SET_CAMERA_AND_PRESET.
     */
    private static class SetCameraPresetMessage {
        public final int facing;
        public final int presetId;
        public final boolean verticalOrientation;

        public static SetCameraPresetMessage create(int facing, int presetId, boolean verticalOrientation) {
            return new SetCameraPresetMessage(facing, presetId, verticalOrientation);
        }

        private SetCameraPresetMessage(int facing, int presetId, boolean verticalOrientation) {
            this.facing = facing;
            this.presetId = presetId;
            this.verticalOrientation = verticalOrientation;
        }
    }

    /**
     * Each helper posts a message from any thread. handleMessage runs on the SDK thread one
     * message at a time, so the handle* methods never overlap each other.
     */
    private class ZixiOnAirHandler extends Handler {
        ZixiOnAirHandler(Looper looper) {
            super(looper);
        }

        void initialize(int targetCameraFacing, @ZixiOnAirPreview.PREVIEW_MODE int previewMode, int previewPresetId) {
            sendMessage(obtainMessage(MSG_ID_INITIALIZE, InitializeMessage.create(targetCameraFacing, previewMode, previewPresetId)));
        }

        void terminate() {
            sendEmptyMessage(MSG_ID_TERMINATE);
        }

        void startCameraPreview() {
            sendEmptyMessage(MSG_ID_START_CAMERA_PREVIEW);
        }

        void stopCameraPreview(boolean immediate) {
            if (!immediate) {
                sendEmptyMessage(MSG_ID_STOP_CAMERA_PREVIEW);
            } else {
                sendEmptyMessage(MSG_ID_STOP_CAMERA_PREVIEW);
            }

        }

        void connect(ZixiSettings session) {
            sendMessage(obtainMessage(MSG_ID_CONNECT, session));
        }

        void disconnect() {
            sendEmptyMessage(MSG_ID_DISCONNECT);
        }

        void videoEncoderInitialized() {
            sendEmptyMessage(MSG_ID_VIDEO_ENCODER_INITIALIZED);
        }

        void onAudioEncoderInitialized() {
            sendEmptyMessage(MSG_ID_AUDIO_ENCODER_INITIALIZED);
        }

        void connectedToTarget() {
            sendEmptyMessage(MSG_ID_CONNECTED_TO_TARGET);
        }

        void failedToConnectToTarget(int error) {
            // The error code is boxed into Message.obj and unboxed as an Integer in handleMessage.
            sendMessage(obtainMessage(MSG_ID_FAILED_TO_CONNECT_TO_TARGET, error));
        }

        public void gatherStatistics() {
            // Each sample schedules the next one from handleStatistics, giving a one-second cycle
            // that lasts while the output is active.
            sendEmptyMessageDelayed(MSG_ID_STATISTICS, 1000);
        }

        void onMicrophoneInitiaizlied() {
            sendEmptyMessage(MSG_ID_MICROPHONE_INITIALIZED);
        }


        void setDisplayPreset(int presetId, boolean verticalOrientation) {
            // Facing 3 fills the slot only; the SET_PREVIEW_PRESET handling passes just the preset
            // and orientation on.
            sendMessage(obtainMessage(MSG_ID_SET_PREVIEW_PRESET, SetCameraPresetMessage.create(3, presetId, verticalOrientation)));
        }

        void selectActiveCameraPreset(int camera, int presetId, boolean verticalOrientation) {
            sendMessage(obtainMessage(MSG_ID_SET_CAMERA_AND_PRESET, SetCameraPresetMessage.create(camera, presetId, verticalOrientation)));
        }

        public void updateLocalNics(String[] ips) {
            sendMessage(obtainMessage(MSG_ID_UPDATE_LOCAL_NICS, ips));
        }

        public void emitScreenshots(boolean emit) {
            sendMessage(obtainMessage(MSG_ID_EMIT_SCREENSHOTS, emit));
        }

        @Override
        public void handleMessage(Message msg) {
            // Message ids not listed here are ignored.
            switch (msg.what) {
                case MSG_ID_INITIALIZE: {
                    InitializeMessage msgData = (InitializeMessage) msg.obj;
                    handleInitialize(msgData.targetCameraFacing, msgData.previewMode, msgData.previewPresetId);
                }
                break;
                case MSG_ID_TERMINATE: {
                    handleTerminate();
                }
                break;
                case MSG_ID_START_CAMERA_PREVIEW:
                    handleStartCameraPreview();
                    break;
                case MSG_ID_STOP_CAMERA_PREVIEW:
                    handleStopCameraPreview();
                    break;
                case MSG_ID_CONNECT: {
                    ZixiSettings session = (ZixiSettings) msg.obj;
                    handleConnect(session);
                }
                break;
                case MSG_ID_DISCONNECT: {
                    handleDisconnect();
                }
                break;
                case MSG_ID_VIDEO_ENCODER_INITIALIZED: {
                    handleVideoEncoderInitialized();
                }
                break;
                case MSG_ID_AUDIO_ENCODER_INITIALIZED: {
                    handleAudioEncoderInitialized();
                }
                break;
                case MSG_ID_CONNECTED_TO_TARGET: {
                    handleConnectedToTarget();
                }
                break;
                case MSG_ID_FAILED_TO_CONNECT_TO_TARGET: {
                    // Unboxes the Integer stored by failedToConnectToTarget.
                    int error = (Integer) msg.obj;
                    handleFailedToConnectToTarget(error);
                }
                break;

                case MSG_ID_MICROPHONE_INITIALIZED: {
                    handleMicrophoneInitialized();
                }
                break;
                case MSG_ID_SET_PREVIEW_PRESET: {
                    SetCameraPresetMessage msgData = (SetCameraPresetMessage) msg.obj;
                    handleSetPreviewPreset(msgData.presetId, msgData.verticalOrientation);
                }
                break;
                case MSG_ID_SET_CAMERA_AND_PRESET: {
                    SetCameraPresetMessage msgData = (SetCameraPresetMessage) msg.obj;
                    handleSetPreviewPresetAndCamera(msgData.presetId, msgData.facing, msgData.verticalOrientation);
                }
                break;
                case MSG_ID_UPDATE_LOCAL_NICS: {
                    String[] ips = (String[]) msg.obj;
                    handleUpdateLocalNics(ips);
                }
                break;
                case MSG_ID_STATISTICS: {
                    handleStatistics();
                }
                break;
                case MSG_ID_EMIT_SCREENSHOTS: {
                    // Unboxes the Boolean stored by emitScreenshots(boolean).
                    Boolean shouldEmit = (Boolean) msg.obj;
                    handleSetEmitScreenshots(shouldEmit);
                }
                break;
            }

        }
    }

    /**
     * Calls the preview only when the value actually changes, comparing against the flag that
     * handleInitialize resets.
     */
    private void handleSetEmitScreenshots(boolean enable) {
        if (enable != emitScreenshots) {
            emitScreenshots = enable;
            preview.setEmitScreenshots(emitScreenshots);
        }
    }

    /**
     * Samples, reports, and reschedules only while the output is active. After a disconnect the
     * chain ends, and the next handleConnectedToTarget starts a new one.
     */
    private void handleStatistics() {
        if (state.needStatistics()) {
            Object zixiStatistics = gatherStatistics();
            state.statistics(zixiStatistics);
            handler.gatherStatistics();
        }
    }

    /**
     * State is checked again here because it may have changed since onNetworkChanged posted this
     * message.
     */
    private void handleUpdateLocalNics(String[] ips) {
        sdkLogMessage(Log.INFO, "handleUpdateLocalNics");
        if (state.canUpdateLocalNics()) {
            zixiSession.updateLocalNics(ips);
        }
    }

    public void selectCameraAndPreset(int camera, int presetId) {
        selectCameraAndPreset(camera, presetId, false);
    }

    /**
     * Returns immediately; the camera switch and preset change happen later on the handler thread.
     */
    public void selectCameraAndPreset(int camera, int presetId, boolean verticalOrientation) {
        handler.selectActiveCameraPreset(camera, presetId, verticalOrientation);
    }

    /**
     * Ignored before initialize() and after terminate(), when no preview exists.
     */
    public void setUiTexture(SurfaceTexture surface) {
        if (preview != null) {
            preview.setUiSurface(surface);
        }
    }

    public void setUiHolder(SurfaceHolder holder) {
        if (preview != null) {
            preview.setUiSurface(holder);
        }
    }

    /**
     * Clearing the old reference stops internalLog and sdkLogMessage from reaching the previous
     * callback even if that object is still alive.
     */
    public void setLogCallback(ZixiLogEvents callback) {
        if (logCallbackRef != null) {
            logCallbackRef.clear();
        }
        logCallbackRef = new WeakReference<>(callback);
    }

    public void setStatusEventsHandler(ZixiOnAirStatusEvents handler) {
        statusCallbackRef = new WeakReference<>(handler);
    }

    public void setEncodedFramesEventsHandler(ZixiOnAirEncodedFramesEvents handler) {
        encodedFramesCallbackRef = new WeakReference<>(handler);
    }

    public void setRawFramesEventsHandler(ZixiOnAirRawFramesEvents handler) {
        rawFramesEventsHandlerRef = new WeakReference<>(handler);
    }

    public void setCameraEventsHandler(ZixiOnAirCameraEvents handler) {
        cameraEventsHandlerRef = new WeakReference<>(handler);
    }

    /**
     * The preset is checked on the caller's thread but applied later on the handler thread. True
     * means the request was queued, not that it took effect; it still needs the camera to be open.
     * Without a camera holder, facing 3 is used, which skips the facing warnings.
     */
    public boolean setDisplayPreset(int presetId, boolean verticalOrientation) {

        int targetCameraFacing = cameraHolder != null ? cameraHolder.getCameraFacing() : 3;
        sdkLogMessage(Log.DEBUG, "setDisplayPreset");
        boolean success = false;
        if (supportedPreset(presetId, targetCameraFacing, zixiLogger)) {
            handler.setDisplayPreset(presetId, verticalOrientation);
            success = true;
        }
        sdkLogMessage(Log.DEBUG, "setDisplayPreset - done");
        return success;
    }

    public static String getZixiVersion() {
        return ZixiFeederOutput.getZixiVersion();
    }

    public boolean connected() {
        return state.connected();
    }

    public boolean reconnecting() {
        return state.reconnecting();
    }

    public boolean canConnect() {
        return state.canConnect();
    }

    public boolean disconnected() {
        return state.disconnected();
    }

    /**
     * False before initialize() or after terminate(), when no camera holder exists.
     */
    public boolean haveTwoCameras() {
        return cameraHolder != null ? cameraHolder.haveTwoCameras() : false;
    }

    /**
     * Needs a disconnected output with a UI surface and a running camera preview, valid settings
     * and a live context. For example, when called while CONNECTED, canConnect() is true but
     * disconnected() is false, so the call returns false. True means the connect was queued; the
     * outcome arrives through the status callbacks.
     */
    public boolean startStreamingWithSettings(ZixiSettings session) {
        sdkLogMessage(Log.INFO, "startStreamingWithSettings");
        if (canConnect() && disconnected()) {
            boolean sessionValid = validateSettings(session, cameraHolder != null ? cameraHolder.getCameraFacing() : 3, zixiLogger);
            if (!sessionValid) {
                sdkLogMessage(Log.INFO, "startStreamingWithSettings - streamingSettings not valid!");
                return false;
            }
            if (contextRef == null || contextRef.get() == null) {
                sdkLogMessage(Log.INFO, "startStreamingWithSettings - no context!");
                return false;

            }
            boolean permissionGranted = checkPermissionsForSession(session);
            if (!permissionGranted) {
                sdkLogMessage(Log.INFO, "startStreamingWithSettings - missing permissions");
                return false;
            } else {
                // CONNECTING is set before posting, so a second call made before the handler runs
                // sees a state that is not disconnected and is refused.
                state.connectingToTarget();
                sdkLogMessage(Log.DEBUG, "startStreamingWithSettings - dispatching connect");
                handler.connect(session);
                return true;
            }
        } else {
            sdkLogMessage(Log.INFO, "startStreamingWithSettings - cant connect or not disconnected");
        }
        return false;
    }

    /**
     * Builds the statistics object from the session's raw counters. Results other than status 0
     * and protocol 0 give null, which is still passed to the status callback. The buffers are
     * allocated once and reused; the stats buffer is sized to the larger of the two protocols'
     * array sizes. For example, sizes of 20 and 30 give a buffer of 30 longs.
     */
    private Object gatherStatistics() {
        if (rawZixiStatsBuffer == null) {
            rawZixiStatsBuffer = new long[Math.max(ZixiFeederOutput.rtmpStatsArraySize(), ZixiFeederOutput.zixiStatsArraySize())];
        }
        if (rawZixiIpBuffer == null) {
            rawZixiIpBuffer = new byte[ZixiFeederOutput.ipAddrRawSize()];
        }
        ZixiConnectionStatistics statistics = null;
        int statusCode = zixiSession.getRawStatistics(rawZixiStatsBuffer, rawZixiIpBuffer);
        if (statusCode == 0 && zixiSession.settings.protocol.protocolId == 0) {
            boolean bondingEnabled = zixiSession.settings.server.bonding;
            statistics = ZixiConnectionStatistics.fromRaw(rawZixiStatsBuffer, rawZixiIpBuffer, bondingEnabled, zixiSession.getConnectionQuality());
            if (bondingEnabled) {
                // Bonding needs networkHelper, which handleConnect creates whenever bonding stays
                // enabled.
                statistics.network_descriptors = networkHelper.getNetworkDescriptions(statistics.network_descriptors);
                //request nics statistics
                for (int i = 0; i < zixiSession.nicsCount(); ++i) {
                    // Per-interface stats reuse the same buffers. That is fine because fromRaw has
                    // already copied the connection-level values into the statistics object.
                    int result = zixiSession.getBondStats(i, rawZixiStatsBuffer, rawZixiIpBuffer);
                    if (result == 0) {
                        String ip = statistics.setDescriptor(i, rawZixiStatsBuffer, rawZixiIpBuffer);
                        if (ip != null) {
                            statistics.network_descriptors[i].type = networkHelper.getTypeByIp(ip);
                        }
                    }
                }
            }
        }
        return statistics;
    }

    private long[] rawZixiStatsBuffer;
    private byte[] rawZixiIpBuffer;
    private boolean emitScreenshots;

    /**
     * Returns 0 when the request is queued and -1 when enabling without a reachable raw-frames
     * handler. Disabling is queued whether or not a handler is set.
     */
    public int emitScreenshots(boolean enable) {
        if (rawFramesEventsHandlerRef != null) {
            ZixiOnAirRawFramesEvents ev = rawFramesEventsHandlerRef.get();
        }
        // enabling requires a raw frames handler, disabling is always allowed
        if (!enable || (enable && rawFramesEventsHandlerRef != null && rawFramesEventsHandlerRef.get() != null)) {
            handler.emitScreenshots(enable);
            return 0;
        } else {
            return -1;// true not allowed
        }
    }

    /**
     * Unlike preset changes, this calls the preview directly on the caller's thread.
     */
    public void setPreviewMode(@ZixiOnAirPreview.PREVIEW_MODE int previewMode) {
        sdkLogMessage(Log.INFO, "setPreviewMode - " + previewMode);
        if (preview != null) {
            sdkLogMessage(Log.DEBUG, "setPreviewMode - dispatching");
            preview.setPreviewMode(previewMode);

        }
    }

    /***
     * @param rotation
     * @return 0 if successful otherwise error code
     */

    public int setEncoderCameraRotation(@ZixiOnAirPreview.Rotation int rotation) {
        // Returns 0 when the rotation is applied to the encoder path, 1 when the value is not a
        // valid rotation, and -3 when no preview exists.
        sdkLogMessage(Log.INFO, "setEncoderCameraRotation " + rotation);
        if (preview != null) {
            if (ZixiOnAirPreview.validRotation(rotation)) {
                preview.setEncoderRotation(rotation);
                return 0;
            } else {
                sdkLogMessage(Log.WARN, "Rotation must be one of the values ZixiOnAirPreview.ROTATE_0_DEGREES/ZixiOnAirPreview.ROTATE_90_DEGREES/ZixiOnAirPreview.ROTATE_180_DEGREES/ZixiOnAirPreview.ROTATE_270_DEGREES = Surface.ROTATION_270");
                return 1;
            }
        } else {
            return -3;
        }
    }

    /***
     * @param rotation
     * @return 0 if successful otherwise error code
     */

    public int setPreviewCameraRotation(@ZixiOnAirPreview.Rotation int rotation) {
        // Same codes as setEncoderCameraRotation, but the rotation is applied to the camera side
        // of the preview.
        sdkLogMessage(Log.INFO, "setPreviewCameraRotation " + rotation);
        if (preview != null) {
            if (ZixiOnAirPreview.validRotation(rotation)) {
                preview.setCameraRotation(rotation);
                return 0;
            } else {
                sdkLogMessage(Log.WARN, "Rotation must be one of the values ZixiOnAirPreview.ROTATE_0_DEGREES/ZixiOnAirPreview.ROTATE_90_DEGREES/ZixiOnAirPreview.ROTATE_180_DEGREES/ZixiOnAirPreview.ROTATE_270_DEGREES = Surface.ROTATION_270");
                return 1;
            }
        } else {
            return -3;
        }
    }

    /**
     * Returns 0 when the setting is passed to the preview and -3 when no preview exists.
     */
    public int setHalfPreviewFpsWhenEncoding(boolean enable) {
        sdkLogMessage(Log.INFO, "setHalfPreviewFpsWhenEncoding - " + (enable ? "true" : "false"));
        if (preview != null) {
            sdkLogMessage(Log.DEBUG, "setHalfPreviewFpsWhenEncoding - dispatching");
            preview.setHalfPreviewFpsWhenEncoding(enable);
            return 0;
        } else
            return -3;
    }

    public boolean halfPreviewFpsWhenEncoding() {
        // Without a preview this reports true, and getPreviewMode below reports mode 0.
        return preview != null ? preview.halfPreviewFpsWhenEncoding() : true;
    }

    public @ZixiOnAirPreview.PREVIEW_MODE
    int getPreviewMode() {
        return preview != null ? preview.getPreviewMode() : 0;
    }

    /**
     * Returns 0 when the mute setting is passed to the session. The session is final and set in
     * the constructor, so the -3 branch is not reached.
     */
    public int muteAudio(boolean muted) {
        if (zixiSession != null) {
            zixiSession.muteAudio(muted);
            return 0;
        } else {
            return -3;
        }
    }

    public boolean isAudioMuted() {
        return zixiSession != null ? zixiSession.isMuted() : false;
    }

    public ZixiCameraPreset[] getSupportedPresets() {
        return VideoSettings.getSupportedPresets();
    }

    public ZixiCamera activeCamera() {
        return cameraHolder != null ? cameraHolder.activeCamera() : null;
    }

    /**
     * Returns the camera holder's result, -13 when the current preset has no camera info on either
     * side, or -3 when no camera holder exists.
     */
    public int switchCamera() {
        sdkLogMessage(Log.INFO, "switchCamera");
        int result;
        if (cameraHolder != null) {
            // facing 0 is the back camera, 1 the front camera, 3 unknown
            int targetFacing = 3;
            if (cameraHolder.getCameraFacing() == 0) {
                targetFacing = 1;
            } else if (cameraHolder.getCameraFacing() == 1) {
                targetFacing = 0;
            }
            // The check runs against the opposite facing. For example, on the back camera (0) the
            // target is 1. Because supportedPreset accepts a preset that either camera supports,
            // -13 appears only when the preset has no camera info at all or does not exist.
            boolean validSwitch = supportedPreset(recordingPreset, targetFacing, zixiLogger);
            if (validSwitch) {
                sdkLogMessage(Log.INFO, "Switching camera");
                result = cameraHolder.switchCamera();
            } else {
                result = -13;
                sdkLogMessage(Log.WARN, String.format("Preset %d -> cant switch camera", recordingPreset));
            }
        } else {
            result = -3;
        }
        sdkLogMessage(Log.INFO, "switchCamera - done");
        return result;
    }


    public void toggleFlash() {
        if (cameraHolder != null) {
            cameraHolder.toggleFlash();
        }
    }

    public int[] getSupportedEncoders() {
        return VideoSettings.supportedEncoders();
    }

    public void setZoom(float zoom) {
        if (preview != null) {
            preview.setZoom(zoom);
        }
    }

    /**
     * Needs a camera that supports focus. A point outside the drawn preview area is ignored, and a
     * point inside is drawn on the preview, then mapped to camera coordinates before being sent to
     * the camera.
     */
    public void manualFocus(float relativeX, float relativeY) {
        sdkLogMessage(Log.INFO, String.format("Setting manual focus [%.02f x %.02f]", relativeX, relativeY));
        if (cameraHolder != null && preview != null && cameraHolder.activeCamera() != null && cameraHolder.activeCamera().hasFocus()) {
            if (preview.isPointInsidePreviewArea(relativeX, relativeY)) {
                preview.manualFocus(relativeX, relativeY);
                PointF focusPoint = preview.getCameraFocusPoint(relativeX, relativeY);
                cameraHolder.manualFocus(focusPoint.x, focusPoint.y);
            } else {
                return;
            }
        }

    }

    /**
     * Resets both the preview's focus display and the camera, each only if it exists.
     */
    public void autoFocus() {
        sdkLogMessage(Log.INFO, "Setting auto focus");
        if (preview != null) {
            preview.autoFocus();
        }
        if (cameraHolder != null) {
            cameraHolder.autoFocus();
        }
    }


    /**
     * Only CONNECTED or RECONNECTING with a running preview can be stopped. CONNECTED_INIT fails
     * canConnect() and returns false. True means the disconnect was queued; completion is reported
     * through the finish callback.
     */
    public boolean stopStreaming() {
        sdkLogMessage(Log.INFO, "stopStreaming");
        boolean dispatched = false;
        if (canConnect() && connected()) {
            sdkLogMessage(Log.DEBUG, "stopStreaming - dispatching message");
            handler.disconnect();
            dispatched = true;
        }
        sdkLogMessage(Log.INFO, "stopStreaming - wrong state");
        return dispatched;

    }


}
