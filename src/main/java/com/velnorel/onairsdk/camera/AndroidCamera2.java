/*
 * Drives an Android Camera2 device for live preview, torch and tap-to-focus, and turns the
 * platform's asynchronous callbacks into blocking calls. open() starts a private HandlerThread,
 * asks CameraManager to open the device and waits on openCloseLock until cameraStateCallback
 * signals. startPreview(), stopPreview() and close() wait on the startStopPreviewLock monitor
 * until captureStateCallback or captureCallback calls notifyAll from that handler thread. One
 * shared CaptureRequest.Builder produces the repeating preview request and the one-shot focus and
 * cancel requests, while focusState carries a tap-to-focus pass across capture results. The
 * expected order is open, setPreviewSurface, then focus or flash calls, then stopPreview or close.
 */
package com.velnorel.onairsdk.camera;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraConstrainedHighSpeedCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.MeteringRectangle;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.util.Range;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.velnorel.onairsdk.events.ZixiLogEvents;
import com.velnorel.onairsdk.settings.VideoSettings;
import com.velnorel.onairsdk.util.SimpleLock;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Camera2 backend for ZixiCamera, needing API 21. Fields here are written by the caller's thread
 * and by callbacks on cameraCaptureBackthread.
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class AndroidCamera2 extends ZixiCamera {
    private final static String TAG = "AndroidCamera2";
    /**
     * Capabilities passed to open(). They supply facing, focus and flash support and the sensor
     * array size used by manualFocus.
     */
    private ZixiCameraCaps caps;
    private CameraDevice camera;
    /**
     * The single builder behind every request. startPreview, setFlash, manualFocus and autoFocus
     * change it in place, and each one that sets a one-shot AF trigger puts it back to IDLE after
     * building.
     */
    private CaptureRequest.Builder previewRequestBuilder;
    /**
     * open() and close() hold this lock while calling into the device and then await it. The
     * device state callbacks take it and signal.
     */
    private final SimpleLock openCloseLock = new SimpleLock();
    /**
     * Set in onConfigured. It is null when configuration fails, and after stopPreview or close.
     */
    private CameraCaptureSession activeSession;
    /**
     * previewRequest is the repeating request. cancelFocusRequest is a one-shot request built from
     * the same builder with the AF CANCEL trigger and the default AF mode.
     */
    private CaptureRequest previewRequest, cancelFocusRequest;
    /**
     * Monitor used to wait for session and capture callbacks. Waiters release it inside wait(), so
     * handler-thread callbacks can enter and notify.
     */
    private final Object startStopPreviewLock = new Object();
    /**
     * A new thread and handler are made in open(). Every device, session and capture callback is
     * delivered on this thread.
     */
    private Handler captureHandler;
    private HandlerThread cameraCaptureBackthread;


    /**
     * Focus states. FS_AUTO means no manual pass, FS_FOCUSING waits for an AF result after a tap,
     * and FS_FOCUSED means the scan locked successfully.
     */
    private final static int FS_AUTO = 0;
    private final static int FS_FOCUSING = 1;
    private final static int FS_FOCUSED = 2;
    private int focusState;
    /**
     * The logger and focus handler are held weakly, so every use checks get() for null first.
     */
    private final WeakReference<ZixiLogEvents> logRef;
    private final WeakReference<ZixiCameraFocusResult> focusResultHandler;

    private Context context;
    /**
     * Set only inside stopPreview while it holds startStopPreviewLock. Capture callbacks read it
     * to decide whether to wake stopPreview.
     */
    private boolean stoppingPreview = false;
    /**
     * Remembered so manualFocus rebuilds its focus request with the same torch setting.
     */
    private boolean isFlashActive = false;
    private CaptureRequest focusRequest;
    /**
     * Tag placed only on the one-shot focus request, so completion callbacks can recognise it.
     */
    private final static String FOCUS_TAG = "FocusTag";


    /**
     * inProcess counts captures whose onCaptureStarted has arrived but whose onCaptureCompleted
     * or onCaptureFailed has not. It is touched only on the capture handler thread.
     */
    private CameraCaptureSession.CaptureCallback captureCallback =
            new CameraCaptureSession.CaptureCallback() {

                private int inProcess = 0;

                @Override
                public void onCaptureStarted(@NonNull CameraCaptureSession session,
                                         @NonNull CaptureRequest request,
                                         long timestamp,
                                         long frameNumber) {
                    inProcess++;
                }

                @Override
                public void onCaptureCompleted(@NonNull CameraCaptureSession session,
                                           @NonNull CaptureRequest request,
                                           @NonNull TotalCaptureResult result) {
                    inProcess--;

                    // When the tagged one-shot focus capture completes, previewRequest is set
                    // again as the repeating request. manualFocus built it with IDLE trigger and
                    // the same AF regions and mode.
                    if (focusState == FS_FOCUSING && isFocusRequest(request)) {
                        try {
                            session.setRepeatingRequest(previewRequest, captureCallback, captureHandler);
                        } catch (CameraAccessException e) {
                            // Intentionally left blank
                        }
                    }

                    // During a tap-to-focus pass, each completed result's AF state decides the
                    // outcome. FOCUSED_LOCKED or PASSIVE_FOCUSED reports true and moves to
                    // FS_FOCUSED. NOT_FOCUSED_LOCKED sends the cancel request, reports false and
                    // returns to FS_AUTO. Any other state, or a null state, leaves FS_FOCUSING so
                    // a later frame decides.
                    if (focusState == FS_FOCUSING) {
                        Integer afState = result.get(CaptureResult.CONTROL_AF_STATE);
                        if (afState != null) {
                            final int afState_ = afState;
                            logMessage(2, "Capture && focusing -> " + afState_);
                            if ((afState_ == CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED) ||
                                    (afState_ == CaptureResult.CONTROL_AF_STATE_PASSIVE_FOCUSED) ||
                                    (afState_ == CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED)) {
                                if (afState_ != CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED) {
                                    if (focusResultHandler.get() != null) {
                                        focusResultHandler.get().onFocusResult(true);
                                    }
                                    focusState = FS_FOCUSED;
                                } else {
                                    try {
                                        // The cancel trigger releases the failed lock.
                                        // cancelFocusRequest also carries the default AF mode
                                        // chosen by setFocusMode.
                                        session.capture(cancelFocusRequest, captureCallback, captureHandler);
                                    } catch (CameraAccessException e) {
                                        // Intentionally left blank
                                    }

                                    if (focusResultHandler.get() != null) {
                                        focusResultHandler.get().onFocusResult(false);
                                    }
                                    focusState = FS_AUTO;
                                }

                                // After either outcome the repeating preview request is installed
                                // again.
                                try {
                                    session.setRepeatingRequest(previewRequest, captureCallback, captureHandler);
                                } catch (CameraAccessException e) {
                                    // Intentionally left blank
                                }
                            }
                        }
                    }

                    // Wakes stopPreview once the last capture already started has ended. Outside
                    // stopPreview this is skipped.
                    if (stoppingPreview && (inProcess == 0)) {
                        synchronized (startStopPreviewLock) {
                            logMessage(2, "onCaptureCompleted -> startStopPreviewLock NOTIFY");
                            startStopPreviewLock.notifyAll();
                        }
                    }
                }

                @Override
                public void onCaptureFailed(@NonNull CameraCaptureSession session,
                                            @NonNull CaptureRequest request,
                                            @NonNull CaptureFailure failure) {
                    // A failed capture ends as a completed one does. One flushed before it started
                    // was never counted.
                    if (inProcess > 0) {
                        inProcess--;
                    }

                    if (stoppingPreview && (inProcess == 0)) {
                        synchronized (startStopPreviewLock) {
                            logMessage(2, "onCaptureFailed -> startStopPreviewLock NOTIFY");
                            startStopPreviewLock.notifyAll();
                        }
                    }
                }

                @Override
                public void onCaptureSequenceCompleted(@NonNull CameraCaptureSession session,
                                                         int sequenceId,
                                                         long frameNumber) {
                    logMessage(6, "onCaptureSequenceCompleted");
                    // A finished capture sequence with nothing in flight also ends the wait in
                    // stopPreview.
                    if (stoppingPreview && (inProcess == 0)) {
                        synchronized (startStopPreviewLock) {
                            logMessage(2, "onCaptureFailed -> NOTIFY");
                            startStopPreviewLock.notifyAll();
                        }
                    }
                }

                @Override
                public void onCaptureSequenceAborted(@NonNull CameraCaptureSession session,
                                                       int sequenceId) {
                    logMessage(2, "onCaptureSequenceAborted");
                    // An aborted sequence wakes any waiter on the monitor, whatever
                    // stoppingPreview and inProcess are. abortCaptures in stopPreview and close
                    // can produce this.
                    synchronized (startStopPreviewLock) {
                        startStopPreviewLock.notifyAll();
                    }
                }

                @Override
                public void onCaptureBufferLost(@NonNull CameraCaptureSession session,
                                                  @NonNull CaptureRequest request,
                                                  @NonNull Surface target,
                                                  long frameNumber) {
                    // Only logged. A lost buffer does not change inProcess or focusState.
                    logMessage(2, "onCaptureBufferLost");
                }

                @Override
                public void onCaptureProgressed(@NonNull CameraCaptureSession session,
                                                @NonNull CaptureRequest request,
                                                @NonNull CaptureResult partialResult) {
                }
            };

    /**
     * Device callbacks, delivered on captureHandler as passed to openCamera.
     */
    private CameraDevice.StateCallback cameraStateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(@NonNull CameraDevice camera) {
            logMessage(2, "openCloseLock onOpened - sync");
            // open() holds openCloseLock from before openCamera until its await. Locking here
            // therefore orders this signal after open() has started waiting.
            openCloseLock.lock();
            AndroidCamera2.this.camera = camera;
            // Wake the thread waiting in open()
            openCloseLock.signal();
            logMessage(2, "openCloseLock onOpened - notify");
            openCloseLock.unlock();
            logMessage(2, "openCloseLock onOpened - release");
        }

        @Override
        public void onClosed(@NonNull CameraDevice camera) {
            logMessage(2, "openCloseLock onClosed - sync");
            // Ends the await in close() after camera.close().
            openCloseLock.lock();
            logMessage(2, "openCloseLock onClosed - notify");
            openCloseLock.signal();
            openCloseLock.unlock();
            logMessage(2, "openCloseLock onClosed - released");
        }

        @Override
        public void onDisconnected(@NonNull CameraDevice camera) {
            // A disconnect is only logged and does not signal openCloseLock.
            logMessage(2, "onDisconnected");
        }

        @Override
        public void onError(@NonNull CameraDevice camera, int error) {
            logMessage(2, "onError");
            // Also ends the wait in open() when the device fails to open; camera stays null.
            openCloseLock.lock();
            openCloseLock.signal();
            openCloseLock.unlock();
        }
    };

    /**
     * Session callbacks, delivered on captureHandler. startPreview holds startStopPreviewLock
     * until it waits, so onConfigured cannot run before that wait.
     */
    private CameraCaptureSession.StateCallback captureStateCallback = new CameraCaptureSession.StateCallback() {
        @Override
        public void onConfigured(@NonNull CameraCaptureSession session) {
            logMessage(4, "CameraCaptureSessionState::onConfigured");
            synchronized (startStopPreviewLock) {
                activeSession = session;
                // A constrained high-speed session, which needs API 23, takes a burst list instead
                // of a single repeating request.
                if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) &&
                        (session instanceof CameraConstrainedHighSpeedCaptureSession)) {
                    configureHighSpeedSession((CameraConstrainedHighSpeedCaptureSession) session);
                } else {
                    configureSession(session);
                }

                logMessage(2, "CameraCaptureSessionState::onConfigured startStopPreviewLock - notify");
                // Wakes startPreview, which reports success because activeSession is now set.
                startStopPreviewLock.notifyAll();
            }

            logMessage(4, "CameraCaptureSessionState::onConfigured - done");
        }

        @Override
        public void onConfigureFailed(@NonNull CameraCaptureSession session) {
            logMessage(5, "CameraCaptureSessionState::onConfigureFailed");
            // Wakes startPreview, which then reports the failure.
            synchronized (startStopPreviewLock) {
                activeSession = null;
                startStopPreviewLock.notifyAll();
            }
        }

        @Override
        public void onClosed(@NonNull CameraCaptureSession session) {
            logMessage(2, "Camera state - on Closed");
            // Ends the wait in close() after activeSession.close().
            synchronized (startStopPreviewLock) {
                startStopPreviewLock.notifyAll();
            }

            logMessage(2, "Camera state - on Closed - nofity");
        }

        @RequiresApi(23)
        private void configureHighSpeedSession(CameraConstrainedHighSpeedCaptureSession session) {
            logMessage(4, "CameraCaptureSessionState::onConfigured - high fps " + activeSession.toString());

            try {
                previewRequest = previewRequestBuilder.build();
                List<CaptureRequest> request = session.createHighSpeedRequestList(previewRequest);
                logMessage(3, "CameraCaptureSessionState::onConfigured - setting up repeating capture");
                session.setRepeatingBurst(request, captureCallback, captureHandler);
            } catch (Throwable t) {
                logMessage(5, "CameraCaptureSessionState::onConfigured - Failed to set capture " + t.getMessage());
            }
        }

        private void configureSession(CameraCaptureSession session) {
            logMessage(4, "CameraCaptureSessionState::onConfigured");

            try {
                // Built only after startPreview has finished its builder edits and reset the
                // trigger to IDLE, since this callback could not take the monitor before
                // startPreview's wait.
                previewRequest = previewRequestBuilder.build();
                logMessage(4, "CameraCaptureSessionState::onConfigured - setting repeating burst");
                session.setRepeatingRequest(previewRequest, captureCallback, captureHandler);
            } catch (Throwable t) {
                logMessage(5, "CameraCaptureSessionState::onConfigured - Failed to set capture - " + t.getMessage());
            }
        }
    };

    /**
     * The preset id as requested, before any front-camera substitution in startPreview. hasFocus
     * looks the preset up by this id.
     */
    private int requestedPreset = 0;

    public AndroidCamera2(Context context, ZixiCameraFocusResult focusResultHandler, ZixiLogEvents logger) {
        this.logRef = new WeakReference<>(logger);
        this.focusResultHandler = new WeakReference<>(focusResultHandler);
        this.context = context;
    }

    /**
     * Matches only requests built while the builder carried FOCUS_TAG, which manualFocus limits to
     * focusRequest.
     */
    private boolean isFocusRequest(CaptureRequest request) {
        return (request != null) &&
                (request.getTag() != null) &&
                (request.getTag().equals(FOCUS_TAG));
    }

    /**
     * Logs only while the weakly held logger is still reachable.
     */
    private void logMessage(int level, String message) {
        if (logRef != null) {
            if (logRef.get() != null) {
                logRef.get().logMessage(level, TAG, message);
            }
        }
    }

    /**
     * Opens the device at list position cameraId and blocks until onOpened or onError signals.
     * Returns true only when onOpened stored a device.
     */
    @Override
    public boolean open(int cameraId, ZixiCameraCaps caps) {
        boolean success = false;
        logMessage(4, "Open camera");

        CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        this.caps = caps;

        if (cameraManager != null) {
            try {
                logMessage(3, "Opening camera " + ZixiCameraCaps.facingIdToStr(cameraId));
                // cameraId is a position in getCameraIdList(), the same order getDeviceCaps uses,
                // not a Camera2 id string. An index out of range throws and ends in the last catch
                // branch.
                String internalId = cameraManager.getCameraIdList()[cameraId];
                logMessage(3, "Opening camera got internal id");
                focusState = FS_AUTO;

                // A fresh thread is started on every open(); close() quits and joins it.
                cameraCaptureBackthread = new HandlerThread("CameraBackThread");
                cameraCaptureBackthread.start();
                captureHandler = new Handler(cameraCaptureBackthread.getLooper());

                logMessage(2, "openCloseLock open - sync");
                // The lock is held across openCamera so the callback's signal cannot run before
                // the await begins.
                openCloseLock.lock();
                cameraManager.openCamera(internalId, cameraStateCallback, captureHandler);
                logMessage(2, "openCloseLock open - wait");
                openCloseLock.await();
                openCloseLock.unlock();

                logMessage(3, "Opening camera " + ZixiCameraCaps.facingIdToStr(cameraId));
                // onError also ends the wait but leaves camera null, so the result is false.
                success = camera != null;
            } catch (Throwable throwable) {
                // Every failure is logged by its exception type, and open() returns false.
                if (throwable instanceof CameraAccessException) {
                    logMessage(5, "Failed to open camera " + ZixiCameraCaps.facingIdToStr(cameraId) + " Access [ " + throwable.getMessage() + " ]");
                } else if (throwable instanceof SecurityException) {
                    logMessage(5, "Failed to open camera " + ZixiCameraCaps.facingIdToStr(cameraId) + " Security [ " + throwable.getMessage() + " ]");
                } else if (throwable instanceof IllegalArgumentException) {
                    logMessage(5, "Failed to open camera " + ZixiCameraCaps.facingIdToStr(cameraId) + " IllegalArgument [ " + throwable.getMessage() + " ]");
                } else {
                    logMessage(5, "Failed to open camera " + ZixiCameraCaps.facingIdToStr(cameraId) + " [ " + throwable.getMessage() + " ]");
                }
            }
        }

        logMessage(4, "Open camera - done " + String.valueOf(success));
        return success;
    }

    /**
     * Tears down in a fixed order: abort captures, close the session and wait for a wake-up, then
     * close the device and await its onClosed, and only then stop the handler thread. The waits
     * depend on callbacks that run on that thread, so quitting it earlier would leave them
     * unreleased. Always returns true.
     */
    @Override
    public boolean close() {

        logMessage(4, "close");

        if (camera != null) {
            if (activeSession != null) {
                logMessage(2, "close -> cancel captures");

                synchronized (startStopPreviewLock) {
                    try {
                        // Failures are ignored because the session may already be closed or the
                        // device lost.
                        activeSession.abortCaptures();
                    } catch (CameraAccessException | IllegalStateException exception) {
                        // Intentionally left blank
                    }

                    try {
                        activeSession.close();
                    } catch (IllegalStateException e) {
                        // Intentionally left blank
                    }

                    try {
                        logMessage(3, "close -> wait");
                        // Released by notifyAll from the session's onClosed,
                        // onCaptureSequenceAborted or an end-of-capture callback on the handler
                        // thread.
                        startStopPreviewLock.wait();
                    } catch (InterruptedException exception) {
                        // Intentionally left blank
                    }

                    logMessage(4, "close -> cancel capture done");
                }

                activeSession = null;
            }

            logMessage(2, "openCloseLock close - sync");
            openCloseLock.lock();
            logMessage(2, "openCloseLock close - synced");
            // Device close is asynchronous. The await below returns after onClosed signals.
            camera.close();
            logMessage(2, "openCloseLock close - wait");
            openCloseLock.await();
            logMessage(2, "openCloseLock close - wait done");
            openCloseLock.unlock();
            camera = null;
        }

        // Request and focus state are cleared so a later open and preview start from FS_AUTO with
        // fresh requests.
        cancelFocusRequest = null;
        previewRequest = null;
        focusRequest = null;
        focusState = FS_AUTO;
        captureHandler = null;

        if (cameraCaptureBackthread != null) {
            logMessage(3, "Closing camera - terminating back thread");
            // quitSafely lets callbacks already queued run before the looper stops. join then
            // blocks until the thread has ended.
            cameraCaptureBackthread.quitSafely();
            try {
                cameraCaptureBackthread.join();
            } catch (InterruptedException e) {
                // Intentionally left blank
            }
        }

        logMessage(4, "close - done");
        return true;
    }

    private List<Surface> generateSurfaceList(Surface surface) {
        // Returned as a mutable list so the texture overload can append a second target.
        List<Surface> list = new ArrayList<Surface>();
        list.add(surface);
        return list;
    }

    /**
     * Chooses the camera-specific config for the current facing from the preset and builds the
     * preview request. It creates a normal or high-speed session and blocks until configuration
     * succeeds or fails. Returns true only when onConfigured has set activeSession.
     */
    private boolean startPreview(List<Surface> surfaceList, ZixiCameraPreset preset) {
        boolean result = false;
        ZixiCameraPreset.CameraInternal cameraInternal = null;
        requestedPreset = preset.id;

        // The back config is the default. The front path below always replaces it.
        if (preset.backCameraInfo != null) {
            cameraInternal = preset.backCameraInfo;
        }

        if (caps.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Front camera, preset fps at least 60 and no front config. The code scans from the
            // last preset down for one of the same width and height that has a front config. For
            // example, a 1920x1080 60 fps back-only preset becomes the highest-index 1920x1080
            // preset with a front config.
            if ((preset.frontCameraInfo == null) && (preset.fps >= 60)) {
                for (int i = VideoSettings.PRESETS_COUNT - 1; i >= 0; i--) {
                    ZixiCameraPreset fixedPreset = VideoSettings.PRESETS(i);
                    if (fixedPreset.width == preset.width &&
                            fixedPreset.height == preset.height &&
                            fixedPreset.frontCameraInfo != null) {
                        preset = fixedPreset;
                        break;
                    }
                }
            } else if (preset.frontCameraInfo == null) {
                // Any other front preset with no front config: search downward from preset.id - 1
                // to 0, then from the last index down to preset.id + 1. preset.id is treated as a
                // position in VideoSettings.PRESETS. For example, with id 5 and 8 presets the
                // order is 4, 3, 2, 1, 0, 7, 6.
                int i = preset.id - 1;
                boolean found = false;
                ZixiCameraPreset fixedPreset = null;

                for (; i >= 0 && !found; i--) {
                    fixedPreset = VideoSettings.PRESETS(i);
                    if (fixedPreset.frontCameraInfo != null) {
                        found = true;
                    } else {
                        found = false;
                    }
                }

                if (!found) {
                    for (i = VideoSettings.PRESETS_COUNT - 1; i > preset.id && !found; i--) {
                        fixedPreset = VideoSettings.PRESETS(i);
                        if (fixedPreset.frontCameraInfo != null) {
                            found = true;
                        } else {
                            found = false;
                        }
                    }
                }

                if (found) {
                    preset = fixedPreset;
                } else {
                    logMessage(6, "startPreview::frontCam  -> no supported preset found!");
                    // No preset has a front config, so the call fails before touching the device.
                    return result;
                }
            }

            // From here the front path uses the possibly substituted preset's front config.
            cameraInternal = preset.frontCameraInfo;
            logMessage(3, "startPreview::frontCam [" + cameraInternal.width + "x" + cameraInternal.height + "]");
        } else {
            logMessage(3, "startPreview::backCam  [" + cameraInternal.width + "x" + cameraInternal.height + "]");
        }

        try {
            // TEMPLATE_RECORD gives the device's video-recording defaults for the request.
            previewRequestBuilder = camera.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);

            // The first surface is always a target. The texture overload may add a second one,
            // which also receives every frame.
            previewRequestBuilder.addTarget(surfaceList.get(0));

            if (surfaceList.size() > 1) {
                previewRequestBuilder.addTarget(surfaceList.get(1));
            }

            // High-speed mode is used when the preset, after any substitution, asks for more than
            // 30 fps and the device runs API 23 or later.
            boolean highFpsMode = preset.fps > 30 && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M);

            logMessage(2, "startPreview - sync");
            // The monitor is held from session creation until wait(). This keeps onConfigured's
            // notifyAll from firing before startPreview is waiting, which would otherwise be
            // missed.
            synchronized (startStopPreviewLock) {
                logMessage(3, "startPreview::starting capture");


                if (highFpsMode) {
                    // Both branches pin the AE frame-rate range to the config's bounds; for
                    // example, fps_low 30 and fps_high 30 asks for a fixed 30 fps.
                    previewRequestBuilder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, new Range<Integer>(cameraInternal.fps_low,
                            cameraInternal.fps_high));
                    // This path builds no cancelFocusRequest and sets no AF mode.
                    camera.createConstrainedHighSpeedCaptureSession(surfaceList, captureStateCallback, captureHandler);
                } else {
                    previewRequestBuilder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, new Range<Integer>(cameraInternal.fps_low,
                            cameraInternal.fps_high));

                    camera.createCaptureSession(surfaceList, captureStateCallback, captureHandler);
                    // These builder edits come after createCaptureSession but still precede
                    // onConfigured, which waits for this monitor. cancelFocusRequest gets the
                    // CANCEL trigger, and the builder is reset to IDLE before onConfigured builds
                    // previewRequest.
                    previewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_CANCEL);
                    setFocusMode(previewRequestBuilder);
                    cancelFocusRequest = previewRequestBuilder.build();
                    previewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_IDLE);
                }

                logMessage(3, "startPreview::starting startStopPreviewLock - wait");
                // This wait is released by notifyAll in onConfigured once the repeating request
                // has been submitted, or in onConfigureFailed, which leaves no active session.
                startStopPreviewLock.wait();
                logMessage(3, "startPreview::starting startStopPreviewLock - wait - done");
                // activeSession is non-null only if onConfigured ran; onConfigureFailed clears it.
                result = activeSession != null;
            }
        } catch (InterruptedException e) {
            logMessage(5, "setPreviewSurfaceTexture::Failed -> interrupted");
        } catch (Throwable throwable) {
            logMessage(5, "setPreviewSurfaceTexture::Failed to setup preview");
        }

        return result;
    }

    /**
     * Picks the builder's AF mode from caps: continuous video if supported, else auto, else off.
     * It also picks off when caps is null.
     */
    private void setFocusMode(CaptureRequest.Builder builder) {
        if ((caps != null) && caps.supportsAutoFocusContinuousVideo()) {
            logMessage(3, "setFocusMode -> Cont video");
            builder.set(CaptureRequest.CONTROL_AF_MODE, CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_VIDEO);
        } else if ((caps != null) && caps.supportsFocus()) {
            logMessage(3, "setFocusMode -> auto");
            builder.set(CaptureRequest.CONTROL_AF_MODE, CameraMetadata.CONTROL_AF_MODE_AUTO);
        } else {
            logMessage(3, "setFocusMode -> off");
            builder.set(CaptureRequest.CONTROL_AF_MODE, CameraMetadata.CONTROL_AF_MODE_OFF);
        }
    }

    @Override
    public boolean setPreviewSurface(SurfaceHolder surface, ZixiCameraPreset preset) {
        boolean success = false;
        logMessage(4, "setPreviewSurface " + preset.toString());

        // Without an open device this returns false and starts nothing.
        if (camera != null) {
            success = startPreview(generateSurfaceList(surface.getSurface()), preset);
        }

        logMessage(4, "setPreviewSurface - " + preset.id + " done " + String.valueOf(success));
        return success;
    }

    @Override
    public boolean setPreviewSurface(SurfaceTexture surfaceTexture, Surface surface, ZixiCameraPreset preset, boolean zeroCopy) {
        boolean success = false;

        logMessage(4, "setPreviewSurfaceTexture " + preset.toString());

        if (camera != null) {
            // A new Surface is made over the texture as the first target, and the optional surface
            // is added as the second.
            List<Surface> targetList = generateSurfaceList(new Surface(surfaceTexture));

            if (surface != null) {
                targetList.add(surface);
            }

            success = startPreview(targetList, preset);
        }

        logMessage(4, "setPreviewSurfaceTexture - " + preset.id + " done " + String.valueOf(success));
        return success;
    }

    /**
     * Aborts the repeating request, waits until a capture callback or an aborted sequence wakes
     * it, then closes the session without waiting for its onClosed. Always returns true, including
     * when no session exists.
     */
    @Override
    public boolean stopPreview() {
        logMessage(4, "stopPreview - startStopPreviewLock sync");
        synchronized (startStopPreviewLock) {
            // Set before abortCaptures so callbacks caused by the abort see it and notify.
            stoppingPreview = true;
            if (activeSession != null) {
                try {
                    activeSession.abortCaptures();
                } catch (CameraAccessException | IllegalStateException exception) {
                    // Intentionally left blank
                }

                try {
                    logMessage(2, "stopPreview - startStopPreviewLock - wait");
                    // wait() releases the monitor so the handler-thread callbacks can enter and
                    // call notifyAll.
                    startStopPreviewLock.wait();
                    logMessage(2, "stopPreview - startStopPreviewLock - wait done");
                } catch (InterruptedException exception) {
                    // Intentionally left blank
                }

                long startMs = System.currentTimeMillis();
                logMessage(2, "stopPreview closing " + activeSession.toString());
                try {
                    activeSession.close();
                } catch (IllegalStateException e) {
                    // Intentionally left blank
                }

                logMessage(2, "stopPreview active session close took [" + (System.currentTimeMillis()-startMs) + " ms]");
                activeSession = null;
            }

            // Cleared under the same monitor, so callbacks from a later session do not wake
            // anything.
            stoppingPreview = false;
        }

        return true;
    }

    @Override
    public int facing() {
        if (caps != null) {
            return caps.facing;
        }

        // Returned while no caps are set, that is, before open().
        return 3;
    }

    @Override
    public boolean supportsTorchOrOn() {
        if (caps != null) {
            // Torch support comes from caps and is false before open().
            return caps.hasFlash;
        }

        return false;
    }

    @Override
    public void setFlash(boolean on) {
        logMessage(4, "setFlash -> " + on);
        boolean sent = false;
        // Stored so manualFocus rebuilds its focus request with the same flash mode.
        isFlashActive = on;

        if (on) {
            previewRequestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
        } else {
            previewRequestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
        }

        // previewRequest is built before the cancel trigger is set, so the repeating request
        // changes flash mode without cancelling focus. cancelFocusRequest is built afterwards with
        // the same flash mode, so a later focus cancel keeps the torch state; the builder is then
        // reset to IDLE, so the next toggle's previewRequest does not repeat the cancel.
        previewRequest = previewRequestBuilder.build();

        previewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_CANCEL);
        setFocusMode(previewRequestBuilder);
        cancelFocusRequest = previewRequestBuilder.build();
        previewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_IDLE);

        try {
            // Replaces the repeating request at once, so the torch changes on the next frames.
            activeSession.setRepeatingRequest(previewRequest, captureCallback, captureHandler);
            sent = true;
        } catch (CameraAccessException e) {
            logMessage(5, "setFlash -> error " + e.getMessage());
        }

        logMessage(4, "setFlash -> " + on + " " + String.valueOf(sent));
    }

    @Override
    public boolean haveFlash() {
        return supportsTorchOrOn();
    }

    /**
     * True only if caps report focus support and the requested preset, looked up by its original
     * id, has a config for the current facing that is not high_fps_mode. A facing other than front
     * or back gives false.
     */
    @Override
    public boolean hasFocus() {
        boolean result = false;

        if (caps != null) {
            ZixiCameraPreset preset = VideoSettings.PRESETS(requestedPreset);

            if (preset != null) {
                if ((caps.facing == Camera.CameraInfo.CAMERA_FACING_BACK) && (preset.backCameraInfo != null)) {
                    result = caps.supportsFocus() && !preset.backCameraInfo.high_fps_mode;
                } else if ((caps.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) && (preset.frontCameraInfo != null)) {
                    result = caps.supportsFocus() && !preset.frontCameraInfo.high_fps_mode;
                }
            }
        }

        return result;
    }

    /**
     * xPrc and yPrc are fractions of the sensor array. Any earlier pass is cancelled first, then a
     * 300x300 AF region weighted 999 is placed near that point and a START trigger is sent as a
     * tagged one-shot capture. onCaptureCompleted reports the result later. Returns true only when
     * the focus capture was submitted.
     */
    @Override
    public boolean manualFocus(float xPrc, float yPrc) {
        if (!hasFocus()) {
            return false;
        }

        if (activeSession == null) {
            return false;
        }

        boolean focusRequested = false;
        final int METRIC_WEIGHT = 999;
        final int METRIC_SIDE = 300;
        Rect sensor = caps.sensorArraySize;

        boolean cancelFocusSuccess = true;
        // An earlier pass that is still scanning or locked is cancelled first. If that capture
        // fails, no new pass starts and only the repeating request is set again.
        if ((focusState == FS_FOCUSING) || (focusState == FS_FOCUSED)) {
            cancelFocusSuccess = false;
            try {
                activeSession.capture(cancelFocusRequest, captureCallback, captureHandler);
                cancelFocusSuccess = true;
            } catch (CameraAccessException e) {
                // Intentionally left blank
            }
        }

        if (cancelFocusSuccess) {
            // Centres the square on the point, clamped at zero. For example, a 4000x3000 sensor
            // with x = 0.5 and y = 0.5 gives left 1850 and top 1350. With x = 0, left becomes
            // max(0, -150) = 0.
            int left = Math.max(0, (int) (xPrc * sensor.width()) - (METRIC_SIDE / 2));
            int top = Math.max(0, (int) (yPrc * sensor.height()) - (METRIC_SIDE / 2));

            MeteringRectangle meteringRectangle = new MeteringRectangle(left, top, METRIC_SIDE, METRIC_SIDE, METRIC_WEIGHT);

            previewRequestBuilder.set(CaptureRequest.CONTROL_AF_REGIONS, new MeteringRectangle[]{meteringRectangle});
            previewRequestBuilder.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO);
            // AF_MODE_AUTO makes the START trigger run a single scan. The regions and mode stay in
            // the builder and so reach previewRequest as well.
            previewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CameraMetadata.CONTROL_AF_MODE_AUTO);
            previewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_START);
            if (isFlashActive) {
                previewRequestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
            } else {
                previewRequestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
            }
            // Only focusRequest carries FOCUS_TAG and the start trigger. Both are cleared before
            // previewRequest is built, so isFocusRequest matches only the one-shot capture and the
            // repeating request does not restart the scan on every frame.
            previewRequestBuilder.setTag(FOCUS_TAG);

            try {
                focusRequest = previewRequestBuilder.build();
                // Set before the capture is submitted, because its result arrives on the handler
                // thread and must find FS_FOCUSING.
                focusState = FS_FOCUSING;
                previewRequestBuilder.setTag(null);
                previewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_IDLE);
                // Same regions and mode as the focus request but with an IDLE trigger and no tag.
                // onCaptureCompleted installs it as the repeating request.
                previewRequest = previewRequestBuilder.build();
                activeSession.capture(focusRequest, captureCallback, captureHandler);
                focusRequested = true;
            } catch (CameraAccessException e) {
                // Intentionally left blank
            }
        }

        // On any failure the repeating request is set again so preview keeps running.
        if (!focusRequested) {
            try {
                activeSession.setRepeatingRequest(previewRequest, captureCallback, captureHandler);
            } catch (CameraAccessException e) {
                // Intentionally left blank
            }
        }

        return focusRequested;
    }

    @Override
    public void autoFocus() {
        logMessage(4, "autoFocus");
        // Leaving FS_AUTO means capture results no longer drive the focus state machine. A
        // one-shot cancel trigger ends the manual pass, and the repeating request gets the default
        // focus mode back.
        focusState = FS_AUTO;

        try {
            logMessage(2, "autoFocus - setting preview request");
            previewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_CANCEL);
            setFocusMode(previewRequestBuilder);
            // The one-shot cancel carries the default AF mode from setFocusMode. AF regions set by
            // an earlier manualFocus remain in the builder.
            activeSession.capture(previewRequestBuilder.build(), captureCallback, captureHandler);
            previewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_IDLE);
            // Rebuilt with an IDLE trigger so the repeating request does not cancel focus on every
            // frame.
            previewRequest = previewRequestBuilder.build();
            activeSession.setRepeatingRequest(previewRequest, captureCallback, captureHandler);
        } catch (CameraAccessException e) {
            logMessage(5, "autoFocus - setting preview request - failed");
        }

        logMessage(4, "autoFocus - done");
    }

    public boolean legacyMode() {
        // Always false in this backend.
        return false;
    }

    /**
     * Static variant for getDeviceCaps, which has a logger argument but no instance.
     */
    private static void logMessage(ZixiLogEvents logger, int logLevel, String message) {
        if (logger != null) {
            logger.logMessage(logLevel, TAG, message);
        }
    }

    /**
     * Returns one caps entry per camera, in getCameraIdList() order, which is the order
     * open(cameraId) indexes. Returns null when the service is missing or there are no cameras. An
     * access exception after allocation returns the array with the remaining entries null.
     */
    public static ZixiCameraCaps[] getDeviceCaps(Context context, ZixiLogEvents logger) {
        ZixiCameraCaps[] capsArray = null;
        CameraManager cameraManager = null;
        cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);

        if (cameraManager != null) {
            try {
                String[] cameraIdArray = cameraManager.getCameraIdList();

                int cameraCount = 0;
                if (cameraIdArray != null) {
                    cameraCount = cameraIdArray.length;
                }

                if (cameraCount > 0) {
                    capsArray = new ZixiCameraCaps[cameraCount];
                    int index = 0;
                    for (String id : cameraIdArray) {
                        ZixiCameraCaps caps = ZixiCameraCaps.fromCameraCharacteristics(cameraManager.getCameraCharacteristics(id));
                        capsArray[index++] = caps;
                    }
                } else {
                    logMessage(logger, 6, "Camera manger returned that device has " + cameraCount + " cameras");
                }
            } catch (CameraAccessException e) {
                logMessage(logger, 6, "Access denied " + e.getMessage());
            }
        } else {
            logMessage(logger, 5, "Failed to get camera service");
        }

        return capsArray;
    }
}
