/*
 * Runs one camera device on a dedicated HandlerThread and gives callers a mostly blocking API
 * around it. Public methods post messages to the inner CameraHandler; lifecycle and preview calls
 * then wait on a lock object until the matching handle* method on the camera thread updates the
 * state and calls notifyAll. Two state machines are kept: holderState covers the thread lifecycle
 * under holderStateLock, and cameraState covers device connection and preview under
 * cameraStateLock, with switchCameraLock for swaps. The static getDeviceCaps must fill the shared
 * CAMERA_CAPS table, and initialize must run, before the other calls; terminate closes the device
 * and ends the thread. Opening tries the camera2 implementation on Lollipop and later and can fall
 * back to camera1, and connect, disconnect and preview results go out through a dispatcher built
 * from the events listener.
 */
package com.velnorel.onairsdk.camera;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.velnorel.onairsdk.events.ZixiLogEvents;
import com.velnorel.onairsdk.preview.UiSurfaceHolder;
import com.velnorel.onairsdk.preview.ZixiOnAirPreview;
import com.velnorel.onairsdk.settings.VideoSettings;

import java.lang.ref.WeakReference;

/**
 * simple class that wraps a camera and a surface and handles the glue logic
 */
public class CameraHolder {
    private static final String TAG = "CameraHolder";


    /**
     * When true, openCameraDevice skips the camera2 attempt and goes straight to the camera1
     * implementation, even on Lollipop and later.
     */
    private static final boolean FORCE_CAMERA_ONE = false;


    /**
     * Held weakly so the holder does not keep the log listener alive; every instance log call goes
     * through logMessage, which drops the message once the referent is gone.
     */
    private final WeakReference<ZixiLogEvents> logEventsRef;


    /**
     * Per-device capability table shared by all holders and filled by getDeviceCaps;
     * openCameraDevice, checkRequestedCamera and handleToggleFlash index into it, so it has to be
     * set before initialize.
     */
    private static ZixiCameraCaps[] CAMERA_CAPS;

    /**
     * Set when camera2 reports a legacy device or the platform is older than Lollipop. It is never
     * cleared, so later opens by this holder also fall back to camera1 whenever camera2 does not
     * open.
     */
    private boolean oldCameraApi;
    /**
     * Camera1 frame listener created on each camera1 open; it reads frameCallbackFwdRef at call
     * time, so setRawFrameListener can change the target after the camera is open.
     */
    private ZixiCameraFrameEvents frameCallback;
    private ZixiCameraFrameEvents frameCallbackFwdRef;

    /**
     * Weak so the holder does not pin the Context; openCameraDevice passes context.get() to the
     * camera2 implementation, which yields null once the referent is collected.
     */
    private final WeakReference<Context> context;
    /**
     * Guards holderState and is the monitor for the initialize and terminate handshakes with the
     * camera thread.
     */
    private final Object holderStateLock;
    /**
     * Guards cameraState and is the monitor that the public preview calls wait on until a handle*
     * method calls notifyAll.
     */
    private final Object cameraStateLock;
    /**
     * Monitor for the switchCamera handshake; handleSwitchCamera holds it for the whole swap.
     */
    private final Object switchCameraLock;
    private final CameraDispatcher dispatcher;
    /**
     * Remembers the last SurfaceHolder or SurfaceTexture given to the camera, so
     * handleSwitchCamera can restart preview on the new device.
     */
    private final UiSurfaceHolder outputHolder;
    /**
     * Preset last applied by a handleSetSurface overload, possibly lowered by the screenshot path;
     * setDisplaySurfaceTexture compares against it to detect a change.
     */
    private int activePresetId;
    /**
     * Image output surface, together with emitScreenshots, as last applied with a SurfaceTexture
     * preview; kept for the change check and for restarting preview after a swap.
     */
    private Surface imageOutputSurface;
    /**
     * Camera facing to open. handleSwitchCamera toggles it between 0 and 1, and openCameraDevice
     * forces it to 0 when the device has no camera with this facing.
     */
    private int requestedCamera;
    private boolean flashActive;
    /**
     * True from the moment switchCamera posts a swap until handleSwitchCamera finishes; a second
     * switchCamera call in that window returns without posting.
     */
    private boolean swappingCamera;
    private boolean emitScreenshots;

    private ZixiCamera camera;
    private ZixiCameraCaps activeCameraCaps;

    //holder state
    private static final int HOLDER_STATE_STOPPED = 0;
    /**
     * Holder states move STOPPED to STARTING in initialize, STARTING to STARTED in
     * handleInitialize, and STARTED to STOPPED in handleTerminate.
     */
    private static final int HOLDER_STATE_STARTING = 1;
    private static final int HOLDER_STATE_STARTED = 2;
    private static final int HOLDER_STATE_TERMINATING = 3;

    //state of the camera instance
    private static final int CAMERA_STATE_DISCONNECTED = 0;
    /**
     * Connect and disconnect pass through CONNECTING and DISCONNECTING, and preview moves
     * CONNECTED to PREVIEW_STARTED through the surface handlers and back through
     * handleStopPreview. A failed step restores the prior stable state: a failed open gives
     * DISCONNECTED, a failed close or preview gives CONNECTED, and a failed stop gives
     * PREVIEW_STARTED.
     */
    private static final int CAMERA_STATE_CONNECTING = 1;
    private static final int CAMERA_STATE_CONNECTED = 2;
    private static final int CAMERA_STATE_DISCONNECTING = 3;
    private static final int CAMERA_STATE_STARTING_PREVIEW = 4;
    private static final int CAMERA_STATE_PREVIEW_STARTED = 5;
    private static final int CAMERA_STATE_STOPPING_PREVIEW = 6;


    //get state of the camera holder
    private int holderState;

    //get state of the actual camera and surface
    private int cameraState;
    /**
     * Created by startHolderThread, then quit and joined by terminate; handleMessage runs every
     * handle* method on this thread.
     */
    private HandlerThread cameraThread;
    /**
     * Null before initialize and after terminate, so posting methods such as autoFocus and
     * toggleFlash need the holder started.
     */
    private CameraHandler handler;
    /**
     * Tracks whether the open device was set up for a preset of 60 fps or more; handleSetSurface
     * reopens the device when a new preset crosses that line.
     */
    private boolean fastCaptureMode;



    /**
     * Only records the listeners and the starting states; no thread starts and no camera opens
     * until initialize.
     */
    public CameraHolder(Context context, ZixiCameraEvents events, ZixiLogEvents logEvents,
                        int requestedCamera, int presetId) {
        this.logEventsRef = new WeakReference<>(logEvents);
        this.context = new WeakReference<>(context);
        this.dispatcher = new CameraDispatcher(events);
        this.imageOutputSurface = null;
        this.holderStateLock = new Object();
        this.cameraStateLock = new Object();
        this.switchCameraLock = new Object();
        this.outputHolder = new UiSurfaceHolder();
        this.requestedCamera = requestedCamera;
        this.swappingCamera = false;
        this.emitScreenshots = false;
        this.flashActive = false;
        this.holderState = HOLDER_STATE_STOPPED;
        this.cameraState = CAMERA_STATE_DISCONNECTED;
        this.fastCaptureMode = false;
    }

    /**
     * get active camera facing
     * @return camera facing of the active camera, 3 if there is no active camera
     */
    public int getCameraFacing() {
        if (camera != null) {
            return camera.facing();
        }
        return 3;
    }

    /**
     * get the camera preview state
     * @return true while the preview is starting or started
     */
    public boolean previewing() {
        return (cameraState == CAMERA_STATE_PREVIEW_STARTED) ||
                (cameraState == CAMERA_STATE_STARTING_PREVIEW);
    }

    /**
     * return boolean state as to whether the device have 2 or more cameras
     * @return true if the device has more than one camera
     */
    public boolean haveTwoCameras() {
        // False until getDeviceCaps has filled the table.
        return (CAMERA_CAPS != null && CAMERA_CAPS.length > 1);
    }

    /**
     * get a handle to the currently active camera, calling functions may cause race
     * conditions in cases of concurrent camera open / close
     * @return instance to the active camera used by the holder
     */
    public ZixiCamera activeCamera() {
        return camera;
    }

    /**
     * execute auto focus
     */
    public void autoFocus() {
        // Posts to the camera thread and returns without waiting; handleAutoFocus also clears any
        // manual focus state.
        handler.autoFocus();
    }



    /**
     * set the display rotation if oldApi is being used for the camera device. silently ignored
     * for other camera APIs
     * @param rotation display rotation
     */
    public void setDisplayRotation(int rotation) {
        // The type is checked here on the caller thread and again in handleSetDisplayRotation,
        // because a swap on the camera thread can replace camera in between.
        if (camera != null && camera instanceof AndroidCamera1) {
            //camera1 detected -> set display rotation
            handler.setDisplayRotation(rotation);
        }
    }

    /**
     * return the old api state -> true for old camera usage, false otherwise
     * @return true if the active camera uses the camera1 api
     */
    public boolean oldApi() {
        return (camera instanceof AndroidCamera1);
    }

    /**
     * set a forward reference callback for raw frames. note that the forward reference
     * could be called by any thread
     * @param frameCallbackFwdRef raw frame listener
     */
    public void setRawFrameListener(ZixiCameraFrameEvents frameCallbackFwdRef) {
        // Not set under a lock; the camera1 frame callback reads the field on each frame, so a
        // change applies from the next frame.
        this.frameCallbackFwdRef = frameCallbackFwdRef;
    }

    /**
     * check that the requested camera exists in the device
     * @param requestedCamera camera facing to check
     * @return boolean result as to whether the camera exists
     */
    private boolean checkRequestedCamera(int requestedCamera) {
        // Linear scan that stops at the first caps entry with a matching facing. The else branch
        // only runs while nothing has matched, so it never clears a hit. Needs CAMERA_CAPS set by
        // getDeviceCaps.
        boolean found = false;
        for (int index = 0; ((index < CAMERA_CAPS.length) && (!found)); index++) {
            if (CAMERA_CAPS[index].facing == requestedCamera) {
                found = true;
            } else {
                found = false;
            }
        }
        return found;
    }

    /**
     * get the active camera rotation
     * @return camera sensor orientation of the active camera caps
     */
    public int getCameraSensorOrientation() {
        // Falls back to 0 when no camera has opened yet, or after the last open failed on the
        // camera1 path, which clears activeCameraCaps.
        int ret = 0;
        if (this.activeCameraCaps != null) {
            ret = this.activeCameraCaps.sensorOrientation;
            logMessage(Log.DEBUG, "getCameraSensorOrientation - sensor orientation -> " + this.activeCameraCaps.sensorOrientation);
        } else {
            logMessage(Log.WARN, "getCameraSensorOrientation - unknown camera caps -> defaulting rotation 0");
        }
        return ret;
    }

    /**
     * trigger a manual focus at the given point
     * @param xFocus horizontal focus position
     * @param yFocus vertical focus position
     */
    public void manualFocus(float xFocus, float yFocus) {
        // The coordinates travel in a FocusMessage because Message arguments are ints; the outcome
        // arrives later through focusResultCallbacks.
        handler.manualFocus(xFocus, yFocus);
    }










    public void initialize() {
        logMessage(Log.WARN, "initialize");
        // holderStateLock is held while posting and then waiting. The camera thread's
        // handleInitialize needs the same lock to set STARTED and notify, so it cannot notify
        // before this thread is waiting. STARTED is set even when the camera failed to open.
        synchronized (holderStateLock) {
            switch (holderState) {
                case HOLDER_STATE_STOPPED: {
                    //start the camera thread
                    holderState = HOLDER_STATE_STARTING;
                    startHolderThread();
                    try {
                        holderStateLock.wait();
                    } catch (InterruptedException e) {
                    }
                    break;
                }

                // In any state other than STOPPED the call returns at once without posting or
                // waiting.
                case HOLDER_STATE_TERMINATING:
                case HOLDER_STATE_STARTED:
                case HOLDER_STATE_STARTING:
                default: {
                    //ignore calls
                    break;
                }
            }
        }
        logMessage(Log.WARN, "initialize - done");
    }

    /**
     * Always returns 0. The caller blocks until handleSwitchCamera has closed the current device,
     * opened the other facing and, if preview was on, restarted it.
     */
    public int switchCamera() {
        logMessage(Log.INFO, "switchCamera");
        // wait releases switchCameraLock. That lets handleSwitchCamera take the lock on the camera
        // thread, and lets a concurrent caller see swappingCamera and return.
        synchronized (switchCameraLock) {
            if (!swappingCamera) {
                logMessage(Log.DEBUG, "switchCamera - starting");
                swappingCamera = true;
                handler.switchCamera();
                try {
                    logMessage(Log.DEBUG, "switchCamera - wait");
                    switchCameraLock.wait();
                    logMessage(Log.DEBUG, "switchCamera - wait done");
                } catch (InterruptedException e) {
                }
                logMessage(Log.DEBUG, "switchCamera - done");
            } else {
                logMessage(Log.WARN, "switchCamera - switch already pending");
            }
            return 0;
        }
    }

    public void toggleFlash() {
        // Posts without waiting; handleToggleFlash only flips the flash for facings 0 and 1 whose
        // caps report a flash.
        handler.toggleFlash();
    }

    public void terminate() {
        logMessage(Log.WARN, "terminate");
        // Only a STARTED holder is torn down. The camera thread first closes the device in
        // handleTerminate and notifies, and only then is the looper quit and the thread joined, so
        // the close finishes before the thread ends.
        synchronized (holderStateLock) {
            switch (holderState) {
                case HOLDER_STATE_STARTED: {
                    stopHolderThread();
                    try {
                        holderStateLock.wait();
                    } catch (InterruptedException e) {
                    }
                    //cleanup
                    if (cameraThread != null) {
                        //stop the thread looper
                        cameraThread.quitSafely();
                        //finish
                        try {
                            cameraThread.join();
                        } catch (InterruptedException e) {
                        }
                        // Clearing these lets a later initialize from STOPPED create a fresh
                        // thread and handler.
                        cameraThread = null;
                        handler = null;
                    }
                    break;
                }

                case HOLDER_STATE_STOPPED:
                case HOLDER_STATE_STARTING: {
                    //illegal
                    break;
                }

                case HOLDER_STATE_TERMINATING:
                default: {
                    //ignore calls
                    break;
                }
            }
        }
        logMessage(Log.WARN, "terminate - done");
    }



    /**
     * Only starts preview from CONNECTED. It marks STARTING_PREVIEW so previewing() reports true,
     * posts the holder, and waits under cameraStateLock until handleSetSurface sets
     * PREVIEW_STARTED, or CONNECTED again, and notifies.
     */
    public void setDisplaySurface(SurfaceHolder holder, int presetId) {
        switch (holderState) {
            case HOLDER_STATE_STARTED: {
                synchronized (cameraStateLock) {
                    if (cameraState == CAMERA_STATE_CONNECTED) {
                        cameraState = CAMERA_STATE_STARTING_PREVIEW;
                        handler.setSurface(holder, presetId);
                        try {
                            cameraStateLock.wait();
                        } catch (InterruptedException e) {
                        }
                    }
                }
                break;
            }

            case HOLDER_STATE_TERMINATING:
            case HOLDER_STATE_STARTING:
            case HOLDER_STATE_STOPPED: {
                //ignore calls
                break;
            }

            default: {
                break;
            }
        }
    }

    public void setDisplaySurfaceTexture(SurfaceTexture surfaceTexture, Surface imageOutputSurface, int presetId) {
        // Screenshots are on exactly when an image output surface is given; for example, a null
        // imageOutputSurface sends false.
        setDisplaySurfaceTexture(surfaceTexture, imageOutputSurface, presetId, imageOutputSurface != null);
    }


    public void setDisplaySurfaceTexture(SurfaceTexture surfaceTexture, Surface imageOutputSurface, int presetId, boolean emitScreenshots) {
        logMessage(Log.INFO, "setDisplaySurfaceTexture");
        switch (holderState) {
            case HOLDER_STATE_STARTED: {
                synchronized (cameraStateLock) {
                    logMessage(Log.DEBUG, "setDisplaySurfaceTexture");
                    // A new surface is posted when the camera is connected without preview, or
                    // when preview runs with a different preset, texture, image surface or
                    // screenshot flag. An identical request while previewing returns without
                    // posting or waiting. Unlike setDisplaySurface, cameraState is not moved to
                    // STARTING_PREVIEW first.
                    if (cameraState == CAMERA_STATE_CONNECTED ||
                            ((cameraState == CAMERA_STATE_PREVIEW_STARTED) &&
                                    ((presetId != activePresetId) ||
                                            (outputHolder.getTexture() != surfaceTexture) ||
                                            (imageOutputSurface != this.imageOutputSurface) ||
                                            (emitScreenshots != this.emitScreenshots)
                                    )
                            )
                    ) {
                        handler.setSurface(surfaceTexture, imageOutputSurface, presetId, emitScreenshots);
                        try {
                            logMessage(Log.DEBUG, "setDisplaySurfaceTexture - waiting");
                            // Waking depends on the texture overload of handleSetSurface calling
                            // notifyAll, which it does even when the texture is null.
                            cameraStateLock.wait();
                            logMessage(Log.DEBUG, "setDisplaySurfaceTexture - waiting done");
                        } catch (InterruptedException e) {
                        }
                    }
                    logMessage(Log.DEBUG, "setDisplaySurfaceTexture - done");
                }
                break;
            }

            case HOLDER_STATE_TERMINATING:
            case HOLDER_STATE_STARTING:
            case HOLDER_STATE_STOPPED: {
                //invalid
                break;
            }

            default: {
                break;
            }
        }
    }


    /**
     * stop the preview if active
     */
    public void stopPreview() {
        logMessage(Log.INFO, "stopPreview");
        switch (holderState) {
            case HOLDER_STATE_STARTED: {
                synchronized (cameraStateLock) {
                    // Waits only while preview is running. handleStopPreview notifies after
                    // setting CONNECTED, or after setting PREVIEW_STARTED again if the camera
                    // refused to stop.
                    if (cameraState == CAMERA_STATE_PREVIEW_STARTED) {
                        handler.stopPreview();
                        try {
                            cameraStateLock.wait();
                        } catch (InterruptedException e) {
                        }
                    }
                }
                break;
            }

            case HOLDER_STATE_TERMINATING:
            case HOLDER_STATE_STARTING:
            case HOLDER_STATE_STOPPED: {
                //ignore calls
                break;
            }

            default: {
                break;
            }
        }
        logMessage(Log.INFO, "stopPreview - done");
    }




    private void startHolderThread() {
        // The HandlerThread must be started before getLooper returns its looper. MSG_ID_INITIALIZE
        // is the first message queued, so any later posts run after the camera open attempt.
        cameraThread = new HandlerThread("CameraThread");
        cameraThread.start();
        // get the handler
        handler = new CameraHandler(cameraThread.getLooper());
        //send first message
        handler.initialize();
    }

    private void stopHolderThread() {
        // Queues MSG_ID_TERMINATE behind any pending messages, so earlier requests are handled
        // before the camera closes.
        if (handler != null) {
            handler.terminate();
        }
    }



    private void handleInitialize() {
        // Runs on the camera thread. Holder state alone does not show whether a camera is open,
        // because STARTED is set below either way; the dispatcher's onConnected or onConnectFailed
        // tells which.
        synchronized (cameraStateLock) {
            switch (cameraState) {
                case CAMERA_STATE_DISCONNECTED: {
                    //connect to camera
                    cameraState = CAMERA_STATE_CONNECTING;
                    boolean connected = openCameraDevice(requestedCamera);
                    if (connected) {
                        cameraState = CAMERA_STATE_CONNECTED;
                    } else {
                        cameraState = CAMERA_STATE_DISCONNECTED;
                    }
                    break;
                }


                case CAMERA_STATE_STOPPING_PREVIEW:
                case CAMERA_STATE_DISCONNECTING:
                case CAMERA_STATE_PREVIEW_STARTED:
                case CAMERA_STATE_CONNECTING:
                case CAMERA_STATE_CONNECTED:
                case CAMERA_STATE_STARTING_PREVIEW:
                default: {
                    //ignore calls
                    break;
                }
            }
        }
        // Setting STARTED and notifying releases the thread blocked in initialize.
        synchronized (holderStateLock) {
            holderState = HOLDER_STATE_STARTED;
            holderStateLock.notifyAll();
        }
    }

    private void handleTerminate() {
        synchronized (cameraStateLock) {
            switch (cameraState) {
                // Falls through into the CONNECTED case, so a running preview is stopped before
                // the device closes.
                case CAMERA_STATE_PREVIEW_STARTED: {
                    cameraState = CAMERA_STATE_STOPPING_PREVIEW;
                    camera.stopPreview();
                    cameraState = CAMERA_STATE_CONNECTED;
                    //continue with closing the camera
                }

                case CAMERA_STATE_CONNECTED: {
                    cameraState = CAMERA_STATE_DISCONNECTING;
                    if (closeCameraDevice()) {
                        cameraState = CAMERA_STATE_DISCONNECTED;
                    } else {
                        // A failed close leaves the state CONNECTED; the holder is still set to
                        // STOPPED below.
                        cameraState = CAMERA_STATE_CONNECTED;
                    }
                    break;
                }

                case CAMERA_STATE_STOPPING_PREVIEW:
                case CAMERA_STATE_DISCONNECTING:
                case CAMERA_STATE_CONNECTING:
                case CAMERA_STATE_DISCONNECTED:
                case CAMERA_STATE_STARTING_PREVIEW:
                default: {
                    //ignore calls
                    break;
                }
            }
        }
        synchronized (holderStateLock) {
            holderState = HOLDER_STATE_STOPPED;
            holderStateLock.notifyAll();
        }
    }

    private void handleSetSurface(final SurfaceTexture surface, final Surface imageOutputSurface,
                                  int presetId, boolean emitScreenshots) {
        logMessage(Log.WARN, "handleSetSurface - start");
        synchronized (cameraStateLock) {
            logMessage(Log.WARN, "handleSetSurface - locked");
            // A null texture changes nothing here but still reaches notifyAll, so the waiting
            // setDisplaySurfaceTexture caller returns.
            if (surface != null) {
                logMessage(Log.WARN, "handleSetSurface - stopping preview");
                logMessage(Log.WARN, "handleSetSurface - preview stopped");
                // With screenshots and a preset of 60 fps or more, the camera is reopened and the
                // preset is swapped for one with the same width and height and at most 30 fps. The
                // scan goes from the last preset down, so the highest-numbered match wins; for
                // example, if presets 2 and 5 both match, 5 is used. With no match, presetId stays
                // as given.
                if (emitScreenshots && (VideoSettings.PRESETS(presetId).fps >= 60)) {
                    logMessage(Log.WARN, "handleSetSurface - emit screenshots + high speed");
                    //reopen the camera to leave high speed mode
                    final int facing = activeCameraCaps.facing;
                    closeCameraDevice();
                    openCameraDevice(facing);
                    //take preset with res and lower fps
                    final int desiredWidth = VideoSettings.PRESETS(presetId).width;
                    final int desiredHeight = VideoSettings.PRESETS(presetId).height;
                    //reset preset id
                    for (int index = (VideoSettings.PRESETS_COUNT - 1); index >= 0; index--) {
                        if ((desiredWidth == VideoSettings.PRESETS(index).width) &&
                                (desiredHeight == VideoSettings.PRESETS(index).height) &&
                                (30 >= VideoSettings.PRESETS(index).fps)) {
                            presetId = index;
                            break;
                        }
                    }
                } else if ((!fastCaptureMode && (VideoSettings.PRESETS(presetId).fps >= 60)) ||
                        (fastCaptureMode && (VideoSettings.PRESETS(presetId).fps < 60))) {
                    //high speed mode changes -> reopen the camera
                    final int facing = activeCameraCaps.facing;
                    // In the other case, the device is reopened only when the preset crosses the
                    // 60 fps line against the current mode: a 60 fps preset while fastCaptureMode
                    // is false, or a 30 fps one while it is true. A 30 fps preset in normal mode,
                    // for example, keeps the open device.
                    closeCameraDevice();
                    openCameraDevice(facing);
                }
                // Recorded after any reopen, so the next call compares against the mode of the
                // device that is now open.
                if (VideoSettings.PRESETS(presetId).fps >= 60) {
                    fastCaptureMode = true;
                } else {
                    fastCaptureMode = false;
                }
                // These values are stored before setPreviewSurface, so a later swap or change
                // check uses them even if the preview fails.
                activePresetId = presetId;
                CameraHolder.this.imageOutputSurface = imageOutputSurface;
                outputHolder.setSurfaceTexture(surface);
                ZixiCameraPreset videoPreset = VideoSettings.PRESETS(activePresetId);
                this.emitScreenshots = emitScreenshots;
                logMessage(Log.INFO, "handleSetSurfaceTexture::setting camera surface and preset " + presetId);
                // On failure the state returns to CONNECTED, so setDisplaySurfaceTexture can try
                // again; onPreviewStarted reports the possibly lowered presetId.
                if (camera.setPreviewSurface(surface, CameraHolder.this.imageOutputSurface, videoPreset, emitScreenshots)) {
                    cameraState = CAMERA_STATE_PREVIEW_STARTED;
                    if (dispatcher != null) {
                        dispatcher.onPreviewStarted(camera, presetId);
                    }
                } else {
                    //fail to set preview
                    cameraState = CAMERA_STATE_CONNECTED;
                }
            }
            cameraStateLock.notifyAll();
        }
        logMessage(Log.WARN, "handleSetSurface - done");
    }

    private void handleSetSurface(final SurfaceHolder surface, int presetId) {
        logMessage(Log.WARN, "handleSetSurface - start");
        synchronized (cameraStateLock) {
            logMessage(Log.WARN, "handleSetSurface - locked");
            // Unlike the texture overload, this path never reopens the camera or changes
            // fastCaptureMode. A null holder still moves the state back to CONNECTED, which undoes
            // the STARTING_PREVIEW set by setDisplaySurface.
            if (surface != null) {
                activePresetId = presetId;
                outputHolder.setSurfaceHolder(surface);
                ZixiCameraPreset videoPreset = VideoSettings.PRESETS(activePresetId);
                logMessage(Log.INFO, "handleSetSurfaceHolder::setting camera surface and preset " + presetId);
                if (camera.setPreviewSurface(surface, videoPreset)) {
                    cameraState = CAMERA_STATE_PREVIEW_STARTED;
                    if (dispatcher != null) {
                        dispatcher.onPreviewStarted(camera, presetId);
                    }
                } else {
                    //fail to set preview
                    cameraState = CAMERA_STATE_CONNECTED;
                }
            } else {
                //no surface -> back to connected
                cameraState = CAMERA_STATE_CONNECTED;
            }
            cameraStateLock.notifyAll();
        }
        logMessage(Log.WARN, "handleSetSurface - done");
    }


    private void handleStopPreview() {
        synchronized (cameraStateLock) {
            // Does nothing, and does not notify, unless preview is running. stopPreview only waits
            // in that same state, and handleSwitchCamera calls this method directly on the camera
            // thread.
            if (cameraState == CAMERA_STATE_PREVIEW_STARTED) {
                cameraState = CAMERA_STATE_STOPPING_PREVIEW;
                if (camera.stopPreview()) {
                    cameraState = CAMERA_STATE_CONNECTED;
                    if (dispatcher != null) {
                        dispatcher.onPreviewEnded(camera);
                    }
                } else {
                    //failed
                    logMessage(Log.WARN, "handleStopPreview - failed to stop preview");
                    cameraState = CAMERA_STATE_PREVIEW_STARTED;
                }
                cameraStateLock.notifyAll();
            }
        }
    }

    private void handleManualFocus(float xFocus, float yFocus) {
        // manualFocusStateChanging blocks new focus requests until focusResultCallbacks reports
        // the previous one; an immediate false from the camera clears the flag here instead.
        if (activeCamera() != null && !manualFocusStateChanging) {
            //notify focus
            manualFocusStateChanging = true;
            if (!activeCamera().manualFocus(xFocus, yFocus)) {
                //failed to enable
                this.manualFocusActive = false;
                manualFocusStateChanging = false;
            }
        }
    }

    private void handleAutoFocus() {
        // activeCameraCaps serves as the open-camera check here. Both manual focus flags are
        // reset, so the next manual focus request is accepted at once.
        if (activeCameraCaps != null) {
            manualFocusStateChanging = false;
            manualFocusActive = false;
            activeCamera().autoFocus();
        }
    }

    private void handleSetDisplayRotation(int rotation) {
        // Only the camera1 implementation takes a display rotation; for any other camera the
        // posted message has no effect.
        if (camera instanceof AndroidCamera1) {
            ((AndroidCamera1) camera).setDisplayRotation(rotation);
        }
    }

    private void handleToggleFlash() {
        // CAMERA_CAPS is indexed by requestedCamera, so only facings 0 and 1 are handled. For
        // example, with requestedCamera 1 and an entry without flash, nothing changes and
        // flashActive keeps its value.
        int activeCamera = requestedCamera;
        if (((activeCamera == 0) ||
                (activeCamera == 1)) &&
                CAMERA_CAPS[activeCamera].hasFlash) {
            flashActive = !flashActive;
            camera.setFlash(flashActive);
        }
    }

    private void handleSwitchCamera() {
        // Runs on the camera thread while switchCamera waits on switchCameraLock. The order
        // matters: preview is stopped before the device is closed, and it is restarted only after
        // the other camera has opened.
        synchronized (switchCameraLock) {
            boolean reopenPreview = false;
            if (cameraState == CAMERA_STATE_PREVIEW_STARTED) {
                logMessage(Log.DEBUG, "handleSwapCamera - preview stop");
                handleStopPreview();
                reopenPreview = true;
            }
            //disconnect camera
            if (cameraState == CAMERA_STATE_CONNECTED) {
                // Closes only from CONNECTED; a failed close is logged and the switch still goes
                // on.
                logMessage(Log.DEBUG, "handleSwapCamera - stop camera");
                if (!closeCameraDevice()) {
                    logMessage(Log.ERROR, "handleSwapCamera - failed to stop camera!!!");
                }
            }
            //switch
            if (requestedCamera == 0) {
                // Any value other than 0 maps to 0, so 1 becomes 0 and 0 becomes 1.
                requestedCamera = 1;
            } else {
                requestedCamera = 0;
            }
            logMessage(Log.INFO, "handleSwapCamera -> try open " + requestedCamera);
            if (openCameraDevice(requestedCamera)) {
                cameraState = CAMERA_STATE_CONNECTED;
                if (reopenPreview) {
                    //preview was on, restart it on the new camera
                    if (outputHolder.getHolder() != null) {
                        // The SurfaceHolder takes precedence when outputHolder has both. The
                        // stored preset, image surface and screenshot flag are reused for the new
                        // camera.
                        handleSetSurface(outputHolder.getHolder(), activePresetId);
                    } else if (outputHolder.getTexture() != null) {
                        handleSetSurface(outputHolder.getTexture(), imageOutputSurface, activePresetId, emitScreenshots);
                    } else {
                        logMessage(Log.WARN, "handleSwapCamera - no surface for preview");
                    }
                }
            } else {
                logMessage(Log.WARN, "handleSwapCamera -> open " + requestedCamera + " -> failed");
                cameraState = CAMERA_STATE_DISCONNECTED;
            }
            // Cleared and notified even when opening failed, so switchCamera returns after one
            // swap attempt.
            swappingCamera = false;
            logMessage(Log.DEBUG, "handleSwapCamera - release switch camera flag");
            switchCameraLock.notifyAll();
        }
        logMessage(Log.INFO, "handleSwapCamera - done");
    }

    // opens the camera selected by the requestedCamera field
    private boolean openCameraDevice(int cameraFacing) {
        // When the device lacks the requested facing, requestedCamera is rewritten to 0. This also
        // changes what later swaps and flash toggles use.
        boolean opened = false;
        //verify that the camera exists
        if (!checkRequestedCamera(this.requestedCamera)) {
            logMessage(Log.DEBUG, "handleInitialize::requested camera facing " + ZixiCameraCaps.facingIdToStr(this.requestedCamera) + " not found reverting to default camera [back]");
            this.requestedCamera = 0;
        }
        // Camera2 is tried first on Lollipop and later. A legacy-level camera2 device clears
        // camera and sets oldCameraApi for the camera1 fallback; any other camera2 failure falls
        // through to camera1 only if oldCameraApi was already set.
        final boolean tryCamera2Api = ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) &&
                (!FORCE_CAMERA_ONE));
        if (tryCamera2Api) {
            logMessage(Log.DEBUG, "handleInitialize::trying camera 2");
            camera = new AndroidCamera2(context.get(), focusResultCallbacks, logEventsRef.get());
            if (!camera.open(this.requestedCamera, CAMERA_CAPS[this.requestedCamera])) {
                if (((AndroidCamera2) camera).legacyMode()) {
                    //legacy camera2 device -> use camera1 api
                    logMessage(Log.INFO, "handleInitialize::camera2 legacy mode -> defaulting to camera1 api");
                    oldCameraApi = true;
                    camera = null;
                } else {
                    logMessage(Log.DEBUG, "handleInitialize::failed to open camera 2");
                }
            } else {
                activeCameraCaps = CAMERA_CAPS[this.requestedCamera];
                logMessage(Log.DEBUG, "handleInitialize::camera 2 OK");
                opened = true;
            }
        } else {
            oldCameraApi = true;
        }
        // Camera1 gets a fresh forwarding frame listener on each open; the camera2 path is not
        // given one.
        if (oldCameraApi && !opened) {
            logMessage(Log.INFO, "handleInitialize::starting camera1");
            frameCallback = new ZixiCameraFrameEvents() {
                @Override
                public void onRawFrame(byte[] data, int size, int textureId) {
                    if (frameCallbackFwdRef != null) {
                        frameCallbackFwdRef.onRawFrame(data, size, textureId);
                    }
                }
            };
            camera = new AndroidCamera1(focusResultCallbacks, frameCallback, logEventsRef != null ? logEventsRef.get() : null);
            if (camera.open(this.requestedCamera, CAMERA_CAPS[this.requestedCamera])) {
                logMessage(Log.INFO, "handleInitialize::open camera 1 ok");
                activeCameraCaps = CAMERA_CAPS[this.requestedCamera];
                opened = true;
            } else {
                logMessage(Log.INFO, "handleInitialize::failed to open camera");
                activeCameraCaps = null;
            }
        }
        // Each open reports exactly one of onConnected or onConnectFailed, including the reopens
        // from handleSetSurface and handleSwitchCamera.
        if (dispatcher != null) {
            if (opened) {
                dispatcher.onConnected(camera);
            } else {
                dispatcher.onConnectFailed();
            }
        }
        logMessage(Log.INFO, "handleInitialize::notify front");
        return opened;
    }

    private boolean closeCameraDevice() {
        // onDisconnected is sent only on a successful close; on failure the callers decide the
        // state.
        if (camera.close()) {
            if (dispatcher != null) {
                dispatcher.onDisconnected(camera);
            }
            return true;
        } else {
            return false;
        }
    }


    public void setFrameListener(ZixiOnAirPreview frameListener) {
    }


    /**
     * get device camera caps
     * @param logEvents optional log event listener
     */
    public static void getDeviceCaps(Context context, ZixiLogEvents logEvents) {
        // Static and independent of any holder: it replaces CAMERA_CAPS for every instance. The
        // API chosen here by SDK level matches the first choice made in openCameraDevice.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            logMessage(logEvents, Log.DEBUG, "Android camera 2 get device caps");
            CAMERA_CAPS = AndroidCamera2.getDeviceCaps(context, logEvents);
        } else {
            logMessage(logEvents, Log.DEBUG, "Android camera 1 get device caps");
            CAMERA_CAPS = AndroidCamera1.getDeviceCaps(logEvents);
        }
        if (CAMERA_CAPS != null) {
            CameraHolder.printCameraCaps(logEvents);
        } else {
            logMessage(logEvents, Log.ERROR, "Failed to query device specific camera caps!!!");
        }
    }


    /**
     * Returns the shared array itself; a later getDeviceCaps assigns a new array, which callers
     * see only by calling this method again.
     */
    public static ZixiCameraCaps[] deviceCaps() {
        return CAMERA_CAPS;
    }




    //helpers
    private static void printCameraCaps(ZixiLogEvents logEvents) {
        // Nothing is logged without a listener. Camera numbers start at 1 and preset numbers at 0
        // in the log text, and each res entry is read as width, then height.
        if (logEvents != null) {
            int camera = 1;
            for (ZixiCameraCaps caps : CAMERA_CAPS) {
                if (caps != null) {
                    int preset = 0;
                    for (int[] res : caps.resolutions) {
                        if (res != null) {
                            logMessage(logEvents, Log.VERBOSE, "Camera #" + camera + " preset " + preset + " -> " + res[0] + "x" + res[1]);
                        } else {
                            logMessage(logEvents, Log.VERBOSE, "Camera #" + camera + " preset " + preset + " -> null!!!");
                        }
                        preset++;
                    }
                } else {
                    logMessage(logEvents, Log.ERROR, "Camera #" + camera + " -> caps are null!!!");
                }
                camera++;
            }
        }
    }


    private static void logMessage(ZixiLogEvents events, int type, String message) {
        // Drops the message when no listener was given.
        if (events != null) {
            events.logMessage(type, TAG, message);
        }
    }

    private void logMessage(int type, String message) {
        // Goes silent once the weakly held listener has been collected.
        logMessage(logEventsRef.get(), type, message);
    }

    /**
     * Turns each public request into a message on the camera thread's looper, so all device work
     * runs one request at a time on that thread, in posting order.
     */
    private final class CameraHandler extends Handler {
        private static final int MSG_ID_INITIALIZE = 0;
        private static final int MSG_ID_TERMINATE = 1;
        private static final int MSG_ID_CONNECTED = 2;
        private static final int MSG_ID_SET_SURFACE = 3;
        private static final int MSG_ID_SET_SURFACE_TEXTURE = 4;
        private static final int MSG_ID_STOP_PREVIEW = 5;
        private static final int MSG_ID_CONNECT_FAILED = 6;
        private static final int MSG_ID_SWAP_CAMERA = 7;
        private static final int MSG_ID_TOGGLE_FLASH = 8;
        private static final int MSG_ID_FOCUS = 9;
        private static final int MSG_ID_AUTO_FOCUS = 10;
        private static final int MSG_ID_STOP_AND_DISCONNECT = 11;
        private static final int MSG_ID_DISPLAY_ROTATION = 12;


        CameraHandler(Looper looper) {
            super(looper);
        }

        void initialize() {
            sendEmptyMessage(MSG_ID_INITIALIZE);
        }

        void terminate() {
            sendEmptyMessage(MSG_ID_TERMINATE);
        }

        void onConnectedToCamera() {
            sendEmptyMessage(MSG_ID_CONNECTED);
        }

        public void setSurface(SurfaceHolder surface, int presetId) {
            // presetId rides in arg1 and the holder in obj; handleMessage casts them back.
            sendMessage(obtainMessage(MSG_ID_SET_SURFACE, presetId, 0, surface));
        }

        public void setSurface(SurfaceTexture surfaceTexture, Surface imageOutputSurface, int presetId, boolean emitScreenshots) {
            // SetPreviewMessage carries four values because a Message has only two int slots and
            // one object slot.
            sendMessage(obtainMessage(MSG_ID_SET_SURFACE_TEXTURE, SetPreviewMessage.create(surfaceTexture, imageOutputSurface, presetId, emitScreenshots)));
        }

        public void stopPreview() {
            sendEmptyMessage(MSG_ID_STOP_PREVIEW);
        }

        public void onFailedToConnectToCamera() {
            sendEmptyMessage(MSG_ID_CONNECT_FAILED);
        }

        public void switchCamera() {
            sendEmptyMessage(MSG_ID_SWAP_CAMERA);
        }

        public void toggleFlash() {
            sendEmptyMessage(MSG_ID_TOGGLE_FLASH);
        }

        public void manualFocus(float x, float y) {
            sendMessage(this.obtainMessage(MSG_ID_FOCUS, FocusMessage.create(x, y)));
        }

        public void autoFocus() {
            sendEmptyMessage(MSG_ID_AUTO_FOCUS);
        }

        public void stopPreviewDisconnect() {
            synchronized (this) {
                sendEmptyMessage(MSG_ID_STOP_AND_DISCONNECT);
            }
        }

        public void setDisplayRotation(int rotation) {
            // The int is boxed into obj and unboxed as an Integer in handleMessage.
            sendMessage(this.obtainMessage(MSG_ID_DISPLAY_ROTATION, rotation));
        }

        @Override
        public void handleMessage(Message msg) {
            // Each case calls the matching handle* method on this looper's thread; the cast of
            // msg.obj must match what the sender stored.
            switch (msg.what) {
                case MSG_ID_INITIALIZE: {
                    //connect to the camera
                    handleInitialize();
                    break;
                }

                case MSG_ID_TERMINATE: {
                    //disconnect from the camera
                    handleTerminate();
                    break;
                }

                case MSG_ID_SET_SURFACE: {
                    final SurfaceHolder surface = (SurfaceHolder)msg.obj;
                    int presetId = msg.arg1;
                    handleSetSurface(surface, presetId);
                    break;
                }

                case MSG_ID_SET_SURFACE_TEXTURE: {
                    SetPreviewMessage previewMessage = (SetPreviewMessage)msg.obj;
                    handleSetSurface(previewMessage.surfaceTexture, previewMessage.imageSurface, previewMessage.presetId, previewMessage.emit);
                    break;
                }

                case MSG_ID_STOP_PREVIEW: {
                    handleStopPreview();
                    break;
                }

                case MSG_ID_SWAP_CAMERA : {
                    handleSwitchCamera();
                    break;
                }

                case MSG_ID_TOGGLE_FLASH : {
                    handleToggleFlash();
                    break;
                }

                case MSG_ID_FOCUS: {
                    FocusMessage focusMessage = (FocusMessage)msg.obj;
                    handleManualFocus(focusMessage.x, focusMessage.y);
                    break;
                }

                case MSG_ID_AUTO_FOCUS: {
                    handleAutoFocus();
                    break;
                }

                case MSG_ID_DISPLAY_ROTATION: {
                    handleSetDisplayRotation(((Integer) msg.obj));
                    break;
                }

                default: {
                    //invalid, do nothing
                    break;
                }
            }
        }
    }

    /**
     * Immutable bundle for MSG_ID_SET_SURFACE_TEXTURE, built through create.
     */
    private static class SetPreviewMessage {
        public final SurfaceTexture surfaceTexture;
        public final Surface imageSurface;
        public final int presetId;
        public final boolean emit;
        
        public static SetPreviewMessage create(SurfaceTexture surfaceTexture, Surface imageSurface, int presetId, boolean emit) {
            return new SetPreviewMessage(surfaceTexture, imageSurface, presetId, emit);
        }
        
        private SetPreviewMessage(SurfaceTexture surfaceTexture, Surface imageSurface, int presetId, boolean emit) {
            this.surfaceTexture = surfaceTexture;
            this.imageSurface = imageSurface;
            this.presetId = presetId;
            this.emit = emit;
        }
    }

    /**
     * Immutable pair of focus coordinates for MSG_ID_FOCUS, since the int arguments of a Message
     * cannot hold floats.
     */
    private static class FocusMessage {
        public final float x;
        public final float y;
        
        public static FocusMessage create(float x, float y) {
            return new FocusMessage(x, y);
        }
        
        private FocusMessage(float x, float y) {
            this.x = x;
            this.y = y;
        }
    }

    /**
     * Passed to both camera implementations on open. A result ends the pending manual focus,
     * records whether it succeeded, and forwards it through the dispatcher.
     */
    private ZixiCameraFocusResult focusResultCallbacks = new ZixiCameraFocusResult() {
        @Override
        public void onFocusResult(boolean result) {
            manualFocusStateChanging = false;
            manualFocusActive = result;
            dispatcher.onManualFocusResult(result);
        }
    };
    /**
     * True after the camera reported a successful manual focus; cleared by auto focus or by a
     * failed request.
     */
    private boolean manualFocusActive;
    private float manualFocusX = -1;
    private float manualFocusY = -1;
    /**
     * Set while a manual focus request is outstanding; handleManualFocus ignores new requests
     * until it clears.
     */
    private boolean manualFocusStateChanging;
}
