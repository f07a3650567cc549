/*
 * Renders a camera preview to an on-screen surface and, while recording, also into a video
 * encoder's input surface, all on one dedicated GL HandlerThread. Public methods post messages to
 * GlHandler, so every handle* method runs serially on that thread. Constructing, terminating,
 * changing the preset, dropping the UI surface and dropping the encoder also block the caller on a
 * lock until the GL thread notifies it. Camera frames arrive in a SurfaceTexture bound to an
 * external texture. handleFrame draws each one through a viewport rectangle and a zoom/rotation
 * matrix, which are recomputed whenever the surface size, preset, preview mode, rotation or zoom
 * changes. Events go back to the app through PreviewDispatcher, and optional still frames come
 * from an ImageReader or a raw frame listener.
 */
package com.velnorel.onairsdk.preview;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.display.DisplayManager;
import android.media.Image;
import android.media.ImageReader;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.velnorel.onairsdk.camera.CameraHolder;
import com.velnorel.onairsdk.camera.ZixiCameraFrameEvents;
import com.velnorel.onairsdk.camera.ZixiCameraPreset;
import com.velnorel.onairsdk.encoders.VideoEncoderBase;
import com.velnorel.onairsdk.events.ZixiLogEvents;
import com.velnorel.onairsdk.gl.EglCore;
import com.velnorel.onairsdk.gl.GlFrame;
import com.velnorel.onairsdk.gl.GlRect;
import com.velnorel.onairsdk.gl.Tex2DProgram;
import com.velnorel.onairsdk.gl.WindowSurface;
import com.velnorel.onairsdk.settings.VideoSettings;
import com.velnorel.onairsdk.util.FpsMeter;
import com.velnorel.onairsdk.util.SimpleLock;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

/**
 * Typical lifecycle: construct (returns once the GL thread is initialised), setCameraRef,
 * setUiSurface with a SurfaceHolder or SurfaceTexture, hand getCameraSurface to the camera, call
 * setVideoEncoder to start and stop recording, and finally terminate. Camera, log target, events
 * target and this object are all held weakly by their consumers, so the app must keep strong
 * references for events to keep flowing.
 */
public class ZixiOnAirPreview {

    public final static String TAG = "ZixiOnAirPreview";

    /**
     * Rotation values are indices 0 to 3, not degrees; generateCameraToUiMatrix turns index 1 into
     * 90 degrees, 2 into 180 and 3 into 270.
     */
    public final static int ROTATE_0_DEGREES = 0;
    public final static int ROTATE_90_DEGREES = 1;
    public final static int ROTATE_180_DEGREES = 2;
    public final static int ROTATE_270_DEGREES = 3;
    /**
     * In generateDrawRect, FIT shrinks the camera rect to lie fully inside the target with centred
     * bars, and CROP grows it to cover the whole target, so part of the image falls outside.
     */
    public final static int PREVIEW_MODE_FIT = 0;
    public final static int PREVIEW_MODE_CROP = 1;

    /**
     * Accepts only the four index constants, so validRotation(90) returns false even though 90 is
     * a valid angle in degrees.
     */
    public static boolean validRotation(int rotation) {
        switch(rotation) {
            case ROTATE_0_DEGREES:
            case ROTATE_90_DEGREES:
            case ROTATE_180_DEGREES:
            case ROTATE_270_DEGREES:
                return true;
        }
        return false;
    }

    /**
     * Receives size and destruction callbacks from uiSurfaceHolder, which is created in
     * handleInitialize and given this listener there.
     */
    private UiSurfaceHolder.UiSurfaceHolderEvents uiSurfaceHolderEvents = new UiSurfaceHolder.UiSurfaceHolderEvents() {
        @Override
        public void onSurfaceChanged(int w, int h) {
            // Only posts the new size; the layout is rebuilt later on the GL thread by
            // handlePreviewSurfaceChanged.
            glHandler.surfacePreviewChanged(w,h);
        }

        @Override
        public void onSurfaceDestroyed() {
            logMessage(5, "Ui surface destroyed");
            // Goes through the blocking teardown path of setUiSurface, so this callback returns
            // only after the GL thread has released the preview's GL objects.
            setUiSurface(null);
        }
    };

    /**
     * Weak so the preview does not keep the camera alive. When it is unset or collected, layout
     * code falls back to a 1280x720 source, camera facing 0 and a sensor orientation of 0.
     */
    private WeakReference<CameraHolder> cameraRef;
    private HandlerThread glThread;
    private GlHandler glHandler;
    /**
     * Delivers events to the app-supplied PreviewEvents; its getters are also queried on the GL
     * thread for the target preset and screen orientation.
     */
    private PreviewDispatcher dispatcher;


    /**
     * Created lazily by initializeGl and kept across UI surface swaps and preset changes; only
     * handleCleanupGl releases it and clears the field.
     */
    private EglCore eglCore;
    // render to screen
    private SurfaceTexture cameraSurface;  // receive the image from the camera
    private int cameraSurfaceWidth;    // Camera back buffer width
    private int cameraSurfaceHeight;
    private WindowSurface uiSurface;
    /**
     * External-OES texture name that cameraSurface writes into; terminateGl resets it to -1.
     */
    private int cameraTextureId;
    private GlFrame cameraRenderer;
    private GlRect focusRect;
    /**
     * Translate-then-scale matrix built by handleManualFocus to place the focus rectangle in
     * normalised device coordinates.
     */
    private float[] focusRectMvp;   // Focus rect MVP
    /**
     * -1 means the focus rectangle is hidden; any other value is a wall-clock time in milliseconds
     * after which renderToPreview hides it again.
     */
    private long uiFocusRectExpireTs = -1;   // ui focus rect expire timestamp
    private int uiWidth, uiHeight;
    /**
     * Layout is {x, y, width, height}, passed straight to glViewport; in crop mode x or y is
     * negative so the oversize rect is centred and clipped.
     */
    private int[] uiDrawRectBounds = new int[4];  // the camera rect rendered
    /**
     * Preset id used to size the camera back buffer in initializeGl; handlePreviewSurfaceChanged
     * overwrites it with the dispatcher's target preset when one is available.
     */
    private int uiOutputPreset;

    private boolean uiTransposeCameraSource = false;    // Transpose or not
    /**
     * Preview-only model matrix: zoom scale, plus a 180-degree turn about Z when
     * transposeDisplayOnlyYAxes is set; rebuilt by handleZoom.
     */
    private float[] userZoomScaleMatrix;
    private float uiClearColorRed = 0.f;

    private OrientationHandler orientationHandler;
    /**
     * Display rotation as a Surface.ROTATION_* value, pushed to the camera holder whenever it
     * changes or a camera is attached.
     */
    private int displayRotation;

    // encoder
    private boolean encoding;
    /**
     * Set by handleSetEncoder; renderToEncoder brackets its drawing with startAccess and endAccess
     * on it.
     */
    private VideoEncoderBase videoEncoder;
    /**
     * EGL window surface over the encoder's input surface; it exists only while encoding is true.
     */
    private WindowSurface encoderInputSurface;
    private int encoderInputWidth, encoderInputHeight;
    /**
     * True when the previous handleFrame ran the encoder path, which leaves the encoder surface
     * current; renderToPreview uses it to rebind the UI surface.
     */
    private boolean lastFrameEncoded;
    private FpsMeter fpsMeter;
    private FpsMeter encoderInputFps;
    /**
     * Same {x, y, width, height} layout as uiDrawRectBounds, but always computed in crop mode so
     * the encoded picture has no bars.
     */
    private int[] encoderDrawRectBonds = new int[4];
    /**
     * Encoder-only model matrix: zoom scale, the encoder rotation, and for 90 or 270 degrees an
     * aspect correction; rebuilt by handleZoom.
     */
    private float[] encoderZoomScaleMatrix;
    private float[] encoderCameraToInputTransformation;

    /**
     * Held by initializeGl and terminateGl while GL objects and surface fields are swapped.
     */
    private SimpleLock uiAccessLock;
    /**
     * Each of these monitors is held by the caller while it posts its message and then waits on
     * it; the GL thread must enter the same monitor to notify, so the notify cannot run before the
     * caller is already waiting.
     */
    private Object startStopLock;

    private Object surfaceTeardownLock;
    private Object presetChangeLock;
    private Object encoderTeardownLock;

    /**
     * When true and encoding, the preview is drawn only on every other camera frame; the encoder
     * still gets every frame.
     */
    private boolean halfPreviewFpsWhenEncoding;

    // Preview settings
    private boolean transposeDisplayOnlyYAxes;
    /**
     * Set from the isVertical argument of setPreviewPreset; it swaps the encoder's width and
     * height in generateEncoderRect and inverts the encoder transpose in renderToEncoder.
     */
    private boolean transposeCameraAxes;
    /**
     * Filled on every frame from cameraSurface.getTransformMatrix and passed to both draws as the
     * texture transform.
     */
    private float[] cameraTexTransformationMatrix;
    /**
     * Extra rotations as index constants: the camera one changes the preview layout, and the
     * encoder one only changes encoderZoomScaleMatrix.
     */
    @Rotation
    private int cameraExtraRotation, encoderExtraRotation;
    /**
     * Current zoom. Several callers lower it by 1 and then apply zoomFactor + 1, because
     * handleZoom ignores a factor equal to the stored one; this forces both zoom matrices to be
     * rebuilt at the same zoom.
     */
    private float zoomFactor;
    private @PREVIEW_MODE int previewMode;
    /**
     * Chooses between the two transpose polarities in renderToPreview; it is fixed at
     * construction.
     */
    private boolean deviceIsTransposed;

    /**
     * Non-null only while screenshots are enabled on the camera2 path; its surface is handed to
     * the camera as a second output.
     */
    private ImageReader imageReader;

    /**
     * Thread on which ImageReader callbacks copy JPEG bytes out; started on enable and joined on
     * disable.
     */
    private HandlerThread imageConvertThread = null;

    /**
     * Returns the preset id last recorded on the GL thread by the constructor,
     * handleSetPreviewPreset or handlePreviewSurfaceChanged.
     */
    public int recordingPreset() { return uiOutputPreset; }
    public boolean verticalOrientation() { return transposeCameraAxes; }

    /**
     * Asynchronous; both screenshot paths call cameraRef.get() without a null check, so a live
     * camera must already be attached through setCameraRef.
     */
    public void setEmitScreenshots(boolean mode) {
        glHandler.emitScreenshots(mode);
    }

    /**
     * Returns null unless camera2 screenshots are enabled.
     */
    public Surface getImageRecorderSurface() {
        if (imageReader != null) {
            return imageReader.getSurface();
        }
        return null;
    }

    /**
     * Starts the GL thread and blocks until it has run handleInitialize. A null eventsHandler
     * makes events post to a Handler on the constructing thread, which needs a Looper.
     * isTransposed sets deviceIsTransposed for the whole lifetime of the object.
     */
    public ZixiOnAirPreview(@NonNull final PreviewEvents eventsTarget,
                            final int outputPreset,
                            final Handler eventsHandler,
                            @PREVIEW_MODE final int previewMode,
                            @NonNull final ZixiLogEvents logEventsInst,
                            final Context context,
                            boolean isTransposed) {

        // Held weakly; logMessage silently drops messages once the log target is collected.
        logEventsRef = new WeakReference<>(logEventsInst);

        imageReader = null;
        glThread = new HandlerThread("ZixiOnAirPreviewThread");
        glThread.start();
        // GlHandler is bound to the new thread's looper, so every message sent through it runs on
        // that thread.
        glHandler = new GlHandler(this, glThread.getLooper());

        startStopLock = new Object();
        encoderTeardownLock = new Object();
        presetChangeLock = new Object();
        surfaceTeardownLock = new Object();
        halfPreviewFpsWhenEncoding = false;
        zoomFactor = 1.f;
        uiAccessLock = new SimpleLock();
        fpsMeter = new FpsMeter();
        encoderInputFps = new FpsMeter();
        lastFrameEncoded = false;
        transposeCameraAxes = false;
        uiOutputPreset = outputPreset;
        // Both zoom matrices start as identity so frames drawn before the first handleZoom are
        // unscaled.
        userZoomScaleMatrix = new float[16];
        encoderZoomScaleMatrix = new float[16];
        deviceIsTransposed = isTransposed;

        Matrix.setIdentityM(userZoomScaleMatrix, 0);
        Matrix.setIdentityM(encoderZoomScaleMatrix, 0);
        encoderCameraToInputTransformation = new float[16];
        cameraTexTransformationMatrix = new float[16];

        // Sensor camera to input orientation
        cameraExtraRotation = ROTATE_0_DEGREES;
        encoderExtraRotation = ROTATE_0_DEGREES;

        // Without a Display no orientation listener is registered and displayRotation stays 0.
        Display display = displayFromContext(context);
        if (display != null) {
            // The callback pushes the new rotation to the camera and rebuilds the layout directly,
            // not through glHandler. It always uses the preset given to this constructor, not the
            // current one.
            orientationHandler = new OrientationHandler(context, display, new OrientationHandler.OrientationChangeHandler() {
                @Override
                public void onNewOrientation(int orientation) {
                    displayRotation = orientation;
                    if (cameraRef != null && cameraRef.get() != null) {
                        cameraRef.get().setDisplayRotation(displayRotation);
                    }
                    generateCameraToUiMatrix(VideoSettings.PRESETS(outputPreset).width, VideoSettings.PRESETS(outputPreset).height, orientation);
                }
            });
            displayRotation = display.getRotation();
        } else {
            displayRotation = 0;
            logMessage(5, "Failed to register orientation change handler, 180 degrees rotations might fail!");
        }
        if (orientationHandler != null) {
            orientationHandler.start();
        }

        encoding = false;
        this.previewMode = previewMode;

        // new Handler() binds to the constructing thread's looper, so onPreviewInitialized and
        // onPreviewTerminated are delivered there.
        if (eventsHandler == null) {
            dispatcher = new PreviewDispatcher(new Handler(), eventsTarget);
        } else {
            dispatcher = new PreviewDispatcher(eventsHandler, eventsTarget);
        }

        // Holding startStopLock while posting INITIALIZE guarantees handleInitialize's notifyAll
        // cannot fire before wait() releases the lock. An interrupt ends the wait early without
        // any error reported.
        synchronized (startStopLock) {
            glHandler.initialize();
            try {
                startStopLock.wait();
            } catch (InterruptedException e) {  }
        }
    }

    /**
     * Level is passed through unchanged with TAG; nothing is logged once the weak log target is
     * gone.
     */
    private void logMessage(int level, final String message) {
        if (logEventsRef != null && logEventsRef.get() != null) {
            logEventsRef.get().logMessage(level, TAG, message);
        }
    }

    private final WeakReference<ZixiLogEvents> logEventsRef;

    /**
     * Fills the rect with the UI surface size last seen by the GL thread, with the origin at 0,0.
     */
    public void getDimensions(@NonNull RectF dimensions) {
        dimensions.set(0,0, uiWidth, uiHeight);
    }

    /**
     * Returns the rotation index, not degrees; same value as cameraRotation().
     */
    @Rotation
    public int getPreviewRotation() {
        return cameraExtraRotation;
    }



    /**
     * Asynchronous; the GL thread rebuilds the encoder zoom matrix only while encoding, and
     * otherwise it is rebuilt when the next encoder is attached.
     */
    public void setEncoderRotation(@Rotation final int rotation) {
        logMessage(2, "setEncoderRotation -> " + rotation);
        if (glHandler != null) {
            glHandler.setEncoderRotation(rotation);
        }
    }

    /**
     * Asynchronous; a changed rotation recomputes the whole preview layout on the GL thread using
     * the current UI size.
     */
    public void setCameraRotation(@Rotation final int rotation) {
        logMessage(2, "setCameraRotation -> " + rotation);
        if (glHandler != null) {
            glHandler.setCameraRotation(rotation);
        }
    }

    /**
     * Hides the focus rectangle by clearing its expiry on the GL thread.
     */
    public void autoFocus() {
        if (glHandler != null) {
            glHandler.autoFocus();
        }
    }

    /**
     * Colours the focus rectangle green on success or red on failure and keeps it visible for five
     * seconds.
     */
    public void manualFocusResult(boolean result) {
        if (glHandler != null) {
            glHandler.manualFocusResult(result);
        }
    }

    /**
     * Takes view coordinates and shows a yellow focus rectangle there for five minutes, or until a
     * focus result or autoFocus replaces it.
     */
    public void manualFocus(float x, float y) {
        if (glHandler != null) {
            glHandler.manualFocus(x,y);
        }
    }

    /**
     * Asynchronous; handleZoom applies it on the GL thread, and getZoomFactor returns the old
     * value until then.
     */
    public void setZoom(float factor) {
        if (glHandler != null) {
            glHandler.setZoom(factor);
        }
    }

    /**
     * Returns the default display (id 0), or null when the context is null or no DisplayManager
     * can be obtained.
     */
    private Display displayFromContext(Context context) {
        Display result = null;
        if (context != null) {
            DisplayManager displayManager = null;
            // try to get the service when on M or later
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Any Throwable from the class-typed lookup is treated as unavailable, and the
                // name-based lookup below is tried instead.
                try {
                    displayManager = context.getSystemService(DisplayManager.class);
                } catch (Throwable e) {
                    logMessage(5, "displayFromContext::getSystemService<class> failed [" + Build.VERSION.SDK_INT + "] defaulting");
                    displayManager = null;
                }
            }
            // if no manager - get the default
            if (displayManager == null) {
                displayManager = (DisplayManager)context.getSystemService(Context.DISPLAY_SERVICE);
            }
            // Get primary display interface
            if (displayManager != null) {
                // 0 is Display.DEFAULT_DISPLAY, the built-in screen.
                result = displayManager.getDisplay(0);
            }
        }

        logMessage(3, "displayFromContext " + String.valueOf(result != null ? true : false));

        return result;
    }

    @Rotation
    public int cameraRotation() {
        return cameraExtraRotation;
    }

    public @PREVIEW_MODE
    int getPreviewMode() {
        return previewMode;
    }
    public boolean halfPreviewFpsWhenEncoding() { return halfPreviewFpsWhenEncoding; }

    /**
     * A null ref still replaces the reference, detaching the camera. A non-null one receives the
     * current display rotation at once, and the camera-dependent matrices are rebuilt on the GL
     * thread.
     */
    public void setCameraRef(@Nullable CameraHolder ref) {
        cameraRef = new WeakReference<>(ref);
        if (ref != null) {
            ref.setDisplayRotation(displayRotation);
        }
        if (glHandler != null) {
            glHandler.updateCameraMatrices();
        }
    }

    /**
     * Blocks until the GL thread has applied the preset. Returns 0 on completion, -1 if the wait
     * was interrupted, and -3 if there is no GL handler.
     */
    public int setPreviewPreset(int preset, int cameraId, boolean isVertical) {
        logMessage(4, "setPreviewPreset [" + preset + ", " + cameraId + " ," + (isVertical  ? "HxW]" : "WxH]"));
        int result = -3;
        if (glHandler != null) {
            synchronized (presetChangeLock) {
                glHandler.setPreviewPreset(preset, cameraId, isVertical);
                try {
                    logMessage(3, "setPreviewPreset - wait");
                    // handleSetPreviewPreset runs entirely inside presetChangeLock, so it cannot
                    // reach notifyAll until this wait has released the lock.
                    presetChangeLock.wait();
                    result = 0;
                    logMessage(3, "setPreviewPreset - wait ok");
                } catch (InterruptedException e) {
                    result = -1;
                    logMessage(5, "setPreviewPreset - wait failed");
                }
            }
        }
        logMessage(3, "setPreviewPreset - done " + result);
        return result;
    }

    /**
     * Blocks until the GL thread has released all GL and surface resources, then stops the thread
     * and joins it.
     */
    public void terminate() {
        logMessage(4, "terminate");
        if (glHandler != null) {
            synchronized (startStopLock) {

                glHandler.terminate();

                try {
                    startStopLock.wait();
                } catch (InterruptedException e) {  }
            }
            if (glThread != null) {
                // quitSafely lets messages already due run before the looper stops; plain quit
                // drops everything still queued.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    glThread.quitSafely();
                } else {
                    glThread.quit();
                }
                logMessage(3, "joining gl thread");
                try {
                    // An interrupt abandons the join silently, so the thread may still be exiting
                    // when this returns.
                    glThread.join();
                } catch (InterruptedException e) {

                }
                logMessage(3, "gl thread - done");
            }
        }
        logMessage(4, "terminate - done");
    }

    /**
     * Asynchronous; affects only frames rendered while encoding.
     */
    public void setHalfPreviewFpsWhenEncoding(boolean halfPreviewFpsWhenEncoding) {
        logMessage(4, "setHalfPreviewFpsWhenEncoding " + (halfPreviewFpsWhenEncoding ? "yes" : "no"));
        if (glHandler != null) {
            glHandler.setHalfPreviewFpsWhenEncoding(halfPreviewFpsWhenEncoding);
        }
    }

    /**
     * Asynchronous; a different mode recomputes the preview rect on the GL thread, and the encoder
     * rect too when recording.
     */
    public void setPreviewMode(@PREVIEW_MODE final int mode) {
        logMessage(4, "setPreviewMode " + previewModeToStr(mode));
        if (glHandler != null) {
            glHandler.setPreviewMode(mode);
        }
    }

    /**
     * Null tears down the preview and blocks until the GL thread is done. A SurfaceHolder or
     * SurfaceTexture is posted without waiting, and any other object type is ignored.
     */
    public void setUiSurface(Object surface) {
        if (surface == null) {
            // Nothing is torn down or dispatched when no surface was ever set up.
            if (uiSurfaceHolder.initialized()) {
                if (dispatcher != null) {
                    logMessage(3, "setUiSurface - null - dispatching onLostUiSurface");
                    // Delivered synchronously on this thread, before the GL thread starts tearing
                    // down.
                    dispatcher.onLostUiSurface();
                    logMessage(3, "setUiSurface - null - onLostUiSurface - done");
                }
                logMessage(3, "setUiSurface - null - wait");
                synchronized (surfaceTeardownLock) {
                    // handleTeardownUiSurface notifies from inside surfaceTeardownLock, so holding
                    // it here prevents the notify from being missed.
                    glHandler.teardownPreviewSurface();
                    try {
                        surfaceTeardownLock.wait();
                    } catch (InterruptedException e) {
                    }
                }
                logMessage(3, "setUiSurface - wait done");
            }
        } else {
            if (surface instanceof SurfaceHolder) {

                logMessage(3, "setUiSurface - SurfaceHolder");
                // GL objects for the new surface are created later on the GL thread, which then
                // fires onPreviewInitialized.
                glHandler.setUiHolder((SurfaceHolder) surface);

            } else if (surface instanceof SurfaceTexture) {

                logMessage(3, "setUiSurface - SurfaceTexture");
                glHandler.setUiTexture((SurfaceTexture) surface);
            }
        }
    }

    /**
     * A non-null encoder is attached asynchronously. Null stops recording and blocks until the
     * encoder's EGL surface has been released, after which the encoder can be shut down without
     * the GL thread still writing into it.
     */
    public void setVideoEncoder(VideoEncoderBase ref) {

        logMessage(4, "setVideoEncoder");
        if (ref != null) {
            logMessage(3, "setVideoEncoder - new ref");
            glHandler.setEncoder(ref);
        } else {
            logMessage(3, "setVideoEncoder - terminating");
            synchronized (encoderTeardownLock) {
                glHandler.setEncoder(null);
                try {
                    encoderTeardownLock.wait();
                } catch (InterruptedException e) { }
            }
            logMessage(3, "setVideoEncoder - terminating - done");
        }
        logMessage(4, "setVideoEncoder - done");
    }

    /**
     * Replaced on every initializeGl, such as after a surface or preset change, so callers should
     * fetch it again after onPreviewInitialized.
     */
    public SurfaceTexture getCameraSurface() {
        return cameraSurface;
    }

    /**
     * Created on the GL thread in handleInitialize; the constructor's wait ensures it is non-null
     * once construction returns.
     */
    private UiSurfaceHolder uiSurfaceHolder;

    /**
     * Crop always fills the whole surface, so every point counts. Fit assumes the rect is centred
     * and checks strict bounds. Example: bounds {0,656,1080,607} on a 1080x1920 surface accept
     * 0<x<1080 and 656<y<1264.
     */
    public boolean isPointInsidePreviewArea(float x, float y) {
        if (previewMode == PREVIEW_MODE_CROP) {
            return true;
        }
        int w = uiWidth - uiDrawRectBounds[0];
        int h = uiHeight - uiDrawRectBounds[1];
        if (x > uiDrawRectBounds[0] && x < w && y > uiDrawRectBounds[1] && y < h) {
            return true;
        }
        return false;
    }

    /**
     * Maps the NDC point from getAbsPointValue into 0..1 and scales it about the centre by the
     * zoom. At zoom 1 and at zoom 2, a tap at the centre gives (0.5, 0.5). Y follows the GL
     * convention, so larger values are higher on screen.
     */
    public PointF getCameraFocusPoint(float x, float y) {
        PointF result = getAbsPointValue(x, y);
        result.x += 1.f;
        result.y += 1.f;
        result.x /= 2.f;
        result.y /= 2.f;

        // Example: on a 1080-pixel-wide rect, a tap at the right edge clamps to x2 of about 0.907,
        // giving 0.954 at zoom 1 and 0.5 + 0.454 / 2, about 0.727, at zoom 2.
        result.x = 0.5f + (result.x - 0.5f) / zoomFactor;
        result.y = 0.5f + (result.y - 0.5f) / zoomFactor;

        return result;
    }

    private boolean da_120_to_60 = true;
    /**
     * Counts consecutive failed preview swaps; reset to 0 by any successful one.
     */
    private int failed_count = 0;

    /**
     * Camera2 path: JPEG stills are produced by a second camera output at the back buffer size,
     * and their bytes are forwarded through the dispatcher from imageConvertThread.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void handleEmitScreenshotsV21(boolean enable) {
        if (enable) {
            // maxImages is 2. Each Image is closed after copying, because once two are held,
            // further acquireNextImage calls fail.
            imageReader = ImageReader.newInstance(cameraSurfaceWidth, cameraSurfaceHeight, ImageFormat.JPEG, 2);
            if (imageConvertThread == null) {
                logMessage(5, "starting raw image to jpeg thread");
                imageConvertThread = new HandlerThread("ImageConvert");
                imageConvertThread.start();
            }
            imageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
                @Override
                public void onImageAvailable(ImageReader imageReader) {
                    Image image = imageReader.acquireNextImage();
                    // A JPEG image has a single plane, whose buffer holds the whole compressed
                    // frame, and its bytes are copied out before close() returns the buffer.
                    ByteBuffer buffer = image.getPlanes()[0].getBuffer();
                    byte[] bytes = new byte[buffer.remaining()];
                    buffer.get(bytes, 0, buffer.remaining());
                    if (dispatcher != null) {
                        dispatcher.onRawFrame(bytes, bytes.length);
                    }
                    image.close();
                }
            }, new Handler(imageConvertThread.getLooper()));
            // Re-registers the preview texture together with the reader's surface, so the camera
            // feeds both.
            cameraRef.get().setDisplaySurfaceTexture(cameraSurface, imageReader.getSurface(), recordingPreset());
        } else {
            // The camera is detached from the reader's surface before the reader is closed, so it
            // stops producing into a closed surface.
            cameraRef.get().setDisplaySurfaceTexture(cameraSurface, null, recordingPreset());
            imageReader.close();
            imageReader = null;
            if (imageConvertThread != null) {
                imageConvertThread.quitSafely();
                logMessage(5, "joining raw image to jpeg thread");
                try {
                    // Joining ensures no image callback is still running once the reader and
                    // thread are cleared; an interrupt ends the wait early.
                    imageConvertThread.join();
                } catch (InterruptedException e) {

                }

            }
            imageConvertThread = null;
            logMessage(5, "image conversion thread joined");
        }
    }

    /**
     * Legacy camera path: frames come through the raw frame listener, and the boolean passed to
     * setDisplaySurfaceTexture switches their delivery on or off.
     */
    private void handleEmitScreenshotsOld(boolean enable) {
        if (enable) {
            cameraRef.get().setRawFrameListener(new ZixiCameraFrameEvents() {
                @Override
                public void onRawFrame(@NonNull byte[] bytes, int width, int height) {
                    if (dispatcher != null) {
                        dispatcher.onRawFrame(bytes, bytes.length);
                    }
                }
            });

            cameraRef.get().setDisplaySurfaceTexture(cameraSurface, null, recordingPreset(), true);
        } else {
            cameraRef.get().setRawFrameListener(null);
            cameraRef.get().setDisplaySurfaceTexture(cameraSurface, null, recordingPreset(), false);
        }
    }

    /**
     * Chooses the path by asking the attached camera which API it uses, so a camera must be
     * attached.
     */
    private void handleEmitScreenshots(boolean enable) {
        if (cameraRef.get().oldApi()) {
            handleEmitScreenshotsOld(enable);
        } else {
            handleEmitScreenshotsV21(enable);
        }
    }

    /**
     * Only records the index. While encoding, the zoom trick below posts a zoom message so
     * handleZoom later rebuilds encoderZoomScaleMatrix with the new rotation; until then
     * zoomFactor holds the lowered value.
     */
    private void handleSetEncoderRotation(@Rotation int rotation) {
        if (encoderExtraRotation != rotation) {
            logMessage(4, "handleSetEncoderRotation " + encoderExtraRotation + " -> " + rotation);

            encoderExtraRotation = rotation;

            if (encoding) {
                zoomFactor -= 1.f;
                setZoom(zoomFactor + 1.f);
            }

        } else {
            logMessage(2, "handleSetEncoderRotation same " + encoderExtraRotation);
        }
    }

    /**
     * Camera rotation affects both transpose flags in generateCameraToUiMatrix, so the full layout
     * is recomputed at the current UI size.
     */
    private void handleSetRotateCamera(@Rotation int rotation) {
        if (cameraExtraRotation != rotation) {
            logMessage(4, "handleSetRotateCamera " + cameraExtraRotation + " -> " + rotation);
            cameraExtraRotation = rotation;
            handlePreviewSurfaceChanged(uiWidth, uiHeight);
        } else {
            logMessage(2, "handleSetRotateCamera same " + cameraExtraRotation);
        }
    }

    /**
     * Runs after the UI surface size changes or the camera rotation changes, and at the end of a
     * preset change; it stores the size and rebuilds the preview layout, plus the encoder rect
     * when recording.
     */
    private void handlePreviewSurfaceChanged(int w, int h) {

        logMessage(4, "handlePreviewSurfaceChanged -> [" + w + " x " + h + "]");

        uiWidth = w;
        uiHeight = h;

        int camera_w, camera_h, ori;
        ZixiCameraPreset targetPreset = dispatcher.getTargetPreset();
        ori = dispatcher.getScreenOrientation();

        if (targetPreset != null && cameraRef != null && cameraRef.get() != null) {
            // The dispatcher's target preset wins over the one given to setPreviewPreset, for both
            // the stored id and the source size.
            uiOutputPreset = targetPreset.id;
            camera_w = targetPreset.sourceWidth(cameraRef.get().getCameraFacing());
            camera_h = targetPreset.sourceHeight(cameraRef.get().getCameraFacing());
        } else {
            // Fallback source size when there is no target preset or no live camera.
            camera_w = 1280;
            camera_h = 720;
        }

        generateCameraToUiMatrix(camera_w, camera_h, ori);

        if (encoding) {

            // The encoder rect depends on cameraSurfaceWidth and cameraSurfaceHeight, so it is
            // regenerated with the preview layout.
            generateEncoderRect();

            logMessage(4, "previewSurfaceChanged -> encoding -> encoder rect [" + encoderDrawRectBonds[2] + "x" + encoderDrawRectBonds[3] + "]");

        }
    }

    /**
     * The whole teardown runs inside surfaceTeardownLock, so setUiSurface's wait always sees the
     * notify. The holder is cleaned up even when it was never initialised.
     */
    private void handleTeardownUiSurface() {
        logMessage(4, "handleTeardownUiSurface");

        synchronized (surfaceTeardownLock) {
            if (uiSurfaceHolder.initialized()) {
                terminateGl();
            }
            uiSurfaceHolder.cleanup();
            surfaceTeardownLock.notifyAll();
        }
        logMessage(4, "handleTeardownUiSurface - done");
    }

    private void handleAutoFocus() {
        logMessage(4, "handleAutoFocus");
        // -1 makes renderToPreview stop drawing the focus rectangle at once.
        uiFocusRectExpireTs = -1;
    }

    private void handleFocusResult(boolean result) {
        logMessage(4, "handleAutoFocusResult");
        // Result rectangles stay visible for 5000 ms; this requires focusRect, which exists only
        // after initializeGl.
        uiFocusRectExpireTs = System.currentTimeMillis() + 5000;
        if (result) {
            focusRect.setColor(0.0f, 1.0f, 0.0f);
        } else {
            focusRect.setColor(1.0f, 0.0f, 0.0f);
        }
        logMessage(4, "handleAutoFocusResult - done");
    }

    /**
     * Converts a view point to normalised device coordinates relative to the drawn camera rect,
     * with y flipped so up is positive. It then clamps the point so a marker centred there stays
     * inside the rect. In both modes the rect comes from uiDrawRectBounds; any other mode would
     * keep the full surface size and uiDrawRectBounds' offsets.
     */
    private PointF getAbsPointValue(float x, float y) {
        int uiRectWidth = uiWidth;
        int uiRectHeight = uiHeight;

        int bx = uiDrawRectBounds[0];
        int by = uiDrawRectBounds[1];

        if (previewMode == PREVIEW_MODE_FIT) {
            uiRectWidth     = uiDrawRectBounds[2];
            uiRectHeight    = uiDrawRectBounds[3];
        } else if (previewMode == PREVIEW_MODE_CROP) {
            uiRectWidth     = uiDrawRectBounds[2];
            uiRectHeight    = uiDrawRectBounds[3];
            by              = uiDrawRectBounds[1];
            bx              = uiDrawRectBounds[0];
        }

        // 100 pixels over a rect width that spans 2 NDC units gives a 50-pixel margin; for a width
        // of 1080 this is about 0.093.
        float tx    = 100.f / uiRectWidth;
        float ty    = 100.f / uiRectHeight;

        // Example: rect {0,656,1080,607} and a tap at (540,959.5) gives (0,0), the centre.
        float x2 = (x - bx) * 2.f / uiRectWidth - 1.f;
        float y2 = 1.f - (y - by) * 2.f / uiRectHeight;

        // keep the focus rect inside the drawn area
        if (x2 < -1.f + tx) {
            x2 = -1.f + tx;
        } else if (x2 > 1.f - tx) {
            x2 = 1.f - tx;
        }
        if (y2 < -1.f + ty) {
            y2 = -1.f + ty;
        } else if (y2 > 1.f - ty) {
            y2 = 1.f - ty;
        }

        return new PointF(x2,y2);
    }

    /**
     * Manual focus stays visible for five minutes. The point is clamped like the focus rectangle's
     * size, so the marker never crosses the rect edge.
     */
    private void handleManualFocus(float x, float y) {
        logMessage(4, String.format("handleManualFocus [%.02f,%.2f]", x, y));
        // set expire ts

        uiFocusRectExpireTs = System.currentTimeMillis() + 5 * 60 * 1000;

        Matrix.setIdentityM(focusRectMvp, 0);

        // Same per-axis scale as the clamp margin in getAbsPointValue, so the clamp and the
        // rectangle size match.
        float width = 100.f / uiDrawRectBounds[2];
        float height = 100.f / uiDrawRectBounds[3];

        PointF point = getAbsPointValue(x,y);

        logMessage(6, String.format("(%.02f,%.02f) -> (%.02f, %.02f)", x, y, point.x, point.y));
        // Matrix calls right-multiply, so vertices are scaled first and then moved to the tap
        // point.
        Matrix.translateM(focusRectMvp, 0, point.x, point.y, 1.f);
        // scale
        Matrix.scaleM(focusRectMvp, 0, width, height, 1.f);
        focusRect.setColor(1.0f, 1.0f, 0.0f);
    }

    /**
     * Returns without work when factor equals zoomFactor, which is why callers change zoomFactor
     * before calling it when they need a rebuild. The encoder matrix has no display flip and the
     * preview matrix has no encoder rotation.
     */
    private void handleZoom(float factor) {
        if (factor == zoomFactor) {
            return;
        } else {

            zoomFactor = factor;

            Matrix.setIdentityM(encoderZoomScaleMatrix, 0);
            // android.opengl.Matrix right-multiplies, so in the final matrix the rotation and
            // aspect scale act on vertices before the zoom scale.
            Matrix.scaleM(encoderZoomScaleMatrix, 0, factor, factor, 1.f);

            boolean flip = false;

            switch (encoderExtraRotation) {
                case ROTATE_90_DEGREES:
                    Matrix.rotateM(encoderZoomScaleMatrix, 0, 90f, 0.f, 0.f, 1.f);
                    flip = true;
                    break;
                case ROTATE_180_DEGREES:
                    Matrix.rotateM(encoderZoomScaleMatrix, 0, 180f, 0.f, 0.f, 1.f);
                    break;
                case ROTATE_270_DEGREES:
                    Matrix.rotateM(encoderZoomScaleMatrix, 0, 270f, 0.f, 0.f, 1.f);
                    flip = true;
                    break;
                default:
                    break;
            }

            if (flip) {
                // For quarter turns the quad is stretched by the source aspect before rotating;
                // for example a 1280x720 back buffer gives about 1.78, applied on X or, when
                // transposed, on Y.
                float w = (float)cameraSurfaceWidth / cameraSurfaceHeight;
                if (transposeCameraAxes) {
                    Matrix.scaleM(encoderZoomScaleMatrix, 0, 1.f, w, 1.f);
                } else {
                    Matrix.scaleM(encoderZoomScaleMatrix, 0, w, 1.f, 1.f);
                }
            }

            Matrix.setIdentityM(userZoomScaleMatrix, 0);
            Matrix.scaleM(userZoomScaleMatrix, 0, factor, factor, 1.f);
            // 180-degree screen orientations are handled by turning the preview quad rather than
            // by changing the viewport.
            if (transposeDisplayOnlyYAxes) {
                Matrix.rotateM(userZoomScaleMatrix, 0, 180f, 0.f, 0.f, 1.f);
            }
            logMessage(3, "handleZoom: " + String.format("%.02f", factor));
        }
    }

    public float getZoomFactor() {
        return zoomFactor;
    }

    /**
     * The whole body holds presetChangeLock, so the blocked setPreviewPreset caller wakes only
     * after GL objects and layout are rebuilt.
     */
    private void handleSetPreviewPreset(int preset, int cameraId, boolean isVertical) {
        synchronized (presetChangeLock) {
            logMessage(4, "handleSetPreviewPreset [" + preset + " ," + cameraId + " ," + (isVertical ? "HxW]" : "WxH]"));

            ZixiCameraPreset previewPreset = VideoSettings.PRESETS(preset);

            uiOutputPreset = preset;
            transposeCameraAxes = isVertical;

            // A non-null cameraSurface means GL objects exist; otherwise only the stored preset,
            // flag and layout change.
            if (cameraSurface != null) {
                cameraSurfaceWidth = previewPreset.sourceWidth(cameraId);
                cameraSurfaceHeight = previewPreset.sourceHeight(cameraId);

                logMessage(3, "handleSetPreviewPreset - backBuffer size [" + cameraSurfaceWidth + "," + cameraSurfaceHeight + "]");

                // terminateGl also stops the camera preview. initializeGl makes a new camera
                // SurfaceTexture sized from uiOutputPreset and the camera holder's facing, which
                // overwrites the two sizes set just above.
                terminateGl();   // discard gl objects
                initializeGl();  // re-init gl
            }
            // Rebuilds the layout, which may take the dispatcher's target preset id over the one
            // just stored.
            handlePreviewSurfaceChanged(uiWidth, uiHeight);
            presetChangeLock.notifyAll();

            logMessage(4, "handleSetPreviewPreset - done");
        }
    }

    private void handleSetHalfPreviewFpsWhenRecording(boolean halve) { halfPreviewFpsWhenEncoding = halve; }

    /**
     * Only a real change recomputes; the source size comes from the target preset, or 1280x720
     * without one.
     */
    private void handleSetPreviewMode(@PREVIEW_MODE int mode) {
        if (previewMode != mode) {
            logMessage(4, "Setting preview mode to " + previewModeToStr(mode));

            previewMode = mode;

            // re-generate preview rect
            int cameraSurfaceW = 1280;
            int cameraSurfaceH = 720;

            ZixiCameraPreset currentPreset = dispatcher.getTargetPreset();
            int uiOri = dispatcher.getScreenOrientation();

            if (currentPreset != null && cameraRef != null && cameraRef.get() != null) {
                cameraSurfaceW = currentPreset.sourceWidth(cameraRef.get().getCameraFacing());
                cameraSurfaceH = currentPreset.sourceHeight(cameraRef.get().getCameraFacing());
            }

            generateCameraToUiMatrix(cameraSurfaceW, cameraSurfaceH, uiOri);

            if (encoding) {
                generateEncoderRect();
                logMessage(4, "handleSetPreviewMode encoding -> encoder rect -> [ " + encoderDrawRectBonds[2] + " x " + encoderDrawRectBonds[3] + "]");
            }
        }
    }

    /**
     * Called after setCameraRef so the sensor orientation and facing of the new camera enter the
     * layout; the 1280x720 fallback applies without a preset or camera.
     */
    private void handleUpdateCameraMatrices() {
        logMessage(4, "handleUpdateCameraMatrices");
        if (videoEncoder != null) {
            logMessage(6, "handleUpdateCameraMatrices - have encoder ref????");
        }

        int camera_w = 1280;
        int camera_h = 720;
        int ui_ori;

        ZixiCameraPreset currentPreset = dispatcher.getTargetPreset();
        ui_ori = dispatcher.getScreenOrientation();

        if (currentPreset != null && cameraRef != null && cameraRef.get() != null) {
            camera_w = currentPreset.sourceWidth(cameraRef.get().getCameraFacing());
            camera_h = currentPreset.sourceHeight(cameraRef.get().getCameraFacing());
        }

        generateCameraToUiMatrix(camera_w, camera_h, ui_ori);
    }

    /**
     * Needs encoderInputSurface to exist, so it runs only while an encoder is attached. Crop mode
     * is fixed so the encoded frame is always filled.
     */
    private void generateEncoderRect() {
        encoderInputHeight = encoderInputSurface.height();
        encoderInputWidth = encoderInputSurface.width();

        logMessage(4, "generateEncoderRect Encoder render rect [" + encoderInputWidth + "x" + encoderInputHeight + "]"
                + " transpose? " + String.valueOf(transposeCameraAxes) 
                + " Source [" + cameraSurfaceWidth + "x" + cameraSurfaceHeight + "]" );

        if (transposeCameraAxes) {
            // XOR swap of width and height; for example 1280x720 becomes 720x1280.
            encoderInputWidth = encoderInputWidth ^ encoderInputHeight;
            encoderInputHeight = encoderInputHeight ^ encoderInputWidth;
            encoderInputWidth = encoderInputWidth ^ encoderInputHeight;

        }

        // Example: a 720x1280 target and a 1280x720 source in crop mode give a 2275-wide rect at x
        // offset -777. With invert set this is stored as {0,-777,1280,2275}.
        generateDrawRect(encoderInputWidth, encoderInputHeight, cameraSurfaceWidth, cameraSurfaceHeight, PREVIEW_MODE_CROP, transposeCameraAxes, encoderDrawRectBonds);

        logMessage(4, "generateEncoderRect Encoder render rect ["
                + encoderDrawRectBonds[3] + " x " + encoderDrawRectBonds[2] +  "] [ " + encoderDrawRectBonds[1] + " x " + encoderDrawRectBonds[0] + " ]");
    }

    /**
     * Attach path: wrap the encoder's input surface in an EGL window surface on the shared
     * EglCore, size its rect, and rebuild the zoom matrices. encoding is set last, once all of
     * these exist.
     */
    private void handleSetEncoder(VideoEncoderBase encoderRef) {
        if (encoderRef != null) {

            videoEncoder = encoderRef;
            encoderInputSurface = new WindowSurface(eglCore, videoEncoder.getEncoderSurface(), true);
            generateEncoderRect();
            encoderInputFps.reset();

            // Forces handleZoom to rebuild, so encoderZoomScaleMatrix reflects the current encoder
            // rotation and source aspect.
            zoomFactor -= 1.f;
            handleZoom(zoomFactor + 1.f);

            encoding = true;
            logMessage(4, "Got encoder ref, beginning encoding");

        } else {
            // Detach path runs inside encoderTeardownLock so setVideoEncoder's wait cannot miss
            // the notify; the -1 sizes mark that no encoder input exists.
            synchronized (encoderTeardownLock) {
                logMessage(4, "Dropping encoder ref, stopping recording");
                encoding = false;

                if (encoderInputSurface != null) {
                    encoderInputSurface.release();
                }
                encoderInputSurface = null;

                encoderInputWidth = -1;
                encoderInputHeight = -1;

                encoderTeardownLock.notifyAll();
            }
        }
    }



    /**
     * Any existing GL objects and camera texture are torn down before the new texture is stored,
     * then everything is rebuilt for it.
     */
    private void handleSetSurface(SurfaceTexture texture) {
        logMessage(4, "handleSetSurface - texture");

        if (uiSurfaceHolder.initialized()) {
            terminateGl();
        }

        uiSurfaceHolder.setSurfaceTexture(texture, false);

        initializeGl();

        logMessage(4, "handleSetSurface - done");
    }

    /**
     * Same sequence as the SurfaceTexture overload, but the window surface is built from the
     * holder's Surface.
     */
    private void handleSetSurface(SurfaceHolder holder) {

        logMessage(4, "handleSetSurface - holder");

        if (uiSurfaceHolder.initialized()) {
            terminateGl();
        }

        uiSurfaceHolder.setSurfaceHolder(holder);
        
        initializeGl();

        logMessage(4, "handleSetSurface - done");
    }

    /**
     * Unlike terminateGl, this also releases the EGL context, so the next initializeGl creates a
     * new one. Posted after repeated swap failures and run as part of termination.
     */
    private void handleCleanupGl() {
        logMessage(4, "handleCleanupGl");
        terminateGl();
        if (eglCore != null) {
            eglCore.release();
            eglCore = null;
        }
        logMessage(4, "handleCleanupGl - done");
    }

    /**
     * Releases GL, stops orientation tracking and cleans up the UI holder before waking
     * terminate(); pending frame messages are removed by handleMessage afterwards.
     */
    private void handleTerminate() {
        logMessage(4, "handleTerminate");
        handleCleanupGl();
        if (orientationHandler != null) {
            orientationHandler.stop();
        }
        if (uiSurfaceHolder != null) {
            uiSurfaceHolder.cleanup();
        }
        synchronized (startStopLock) {
            startStopLock.notifyAll();
        }
        logMessage(4, "handleTerminate - done");
    }

    /**
     * Runs first on the GL thread, so uiSurfaceHolder exists before any surface message can
     * arrive.
     */
    private void handleInitialize() {
        logMessage(4, "handleInitialize");
        eglCore = null;
        uiSurfaceHolder = new UiSurfaceHolder();
        uiSurfaceHolder.setEventsHandler(uiSurfaceHolderEvents);
        fpsMeter.reset();
        
        synchronized (startStopLock) {
            startStopLock.notifyAll();
        }
        logMessage(4, "handleInitialize - done");
    }

    /**
     * Creates the window surface, camera texture and focus rectangle, sizes the camera back buffer
     * from uiOutputPreset, computes the layout, and finally posts onPreviewInitialized. It needs
     * uiSurfaceHolder to hold either a holder or a texture.
     */
    private void initializeGl() {
        logMessage(4, "initializeGl");
        SurfaceHolder holder = uiSurfaceHolder.getHolder();
        SurfaceTexture texture = uiSurfaceHolder.getTexture();

        // Reused if it already exists, so swapping the UI surface keeps the same EGL context.
        if (eglCore == null) {
            logMessage(3, "initializeGl - creating EGL");
            eglCore = new EglCore(null, 3);
        }

        WindowSurface surface = null;

        if (holder != null) {
            logMessage(3, "initializeGl surface from holder");
            surface = new WindowSurface(eglCore, holder.getSurface(), false);
        } else if (texture != null) {
            logMessage(3, "initializeGl surface from texture");
            surface = new WindowSurface(eglCore, texture);
        } else {
            logMessage(5, "initializeGl no output surface passed");
        }

        if (surface == null) {
            logMessage(5, "initializeGl no camera output generated");
        } else {
            logMessage(4, "initializeGl camera output generated");
        }

        uiAccessLock.lock();

        uiSurface = surface;
        // The window surface must be current before any GL object below is created or any GL state
        // is set.
        uiSurface.makeCurrent();
        uiWidth = uiSurface.width();
        uiHeight = uiSurface.height();

        int ori = dispatcher.getScreenOrientation();
        
        logMessage(3, "initializeGl generating camera capture buffer...");

        // An external-OES program is used because SurfaceTexture images can only be sampled as
        // external textures.
        cameraRenderer = new GlFrame(new Tex2DProgram(Tex2DProgram.ProgramType.TEXTURE_EXT));
        cameraTextureId = cameraRenderer.createTextureObject();
        cameraSurface = new SurfaceTexture(cameraTextureId);

        // On Lollipop and later the callback is bound to a Handler on this GL thread, so
        // handleFrame runs directly; earlier versions go through glHandler.frame().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // set handler!
            cameraSurface.setOnFrameAvailableListener(cameraFrameListener, new Handler());
        } else {
            cameraSurface.setOnFrameAvailableListener(cameraFrameListener);
        }
        
        logMessage(3, "initializeGl generating focus rect");
        focusRect = new GlRect();
        focusRectMvp = new float[16];
        Matrix.setIdentityM(focusRectMvp, 0);
        // A new focus rectangle starts hidden.
        uiFocusRectExpireTs = -1;

        int cameraSurfaceW;
        int cameraSurfaceH;

        ZixiCameraPreset currentPreset = VideoSettings.PRESETS(uiOutputPreset);
        // Facing 0 is used when no camera is attached.
        int cameraFacing = 0;
        if (cameraRef != null && cameraRef.get() != null) {
            cameraFacing = cameraRef.get().getCameraFacing();
        }

        cameraSurfaceW = currentPreset.sourceWidth(cameraFacing);
        cameraSurfaceH = currentPreset.sourceHeight(cameraFacing);

        logMessage(3, "initializeGl - camera to back buffer transformation");

        // The back-buffer size fields are assigned after this call, so the zoom matrices rebuilt
        // inside it use the values held before.
        generateCameraToUiMatrix(cameraSurfaceW, cameraSurfaceH, ori);

        cameraSurfaceWidth = cameraSurfaceW;
        cameraSurfaceHeight = cameraSurfaceH;

        logMessage(3, "initializeGl - setting backBuffer size [" + cameraSurfaceW + " x " + cameraSurfaceH + "]");

        // The camera's images are delivered at this size.
        cameraSurface.setDefaultBufferSize(cameraSurfaceW, cameraSurfaceH);

        GLES20.glClearColor(0.f, 0.f, 0.f, 1.f);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        GLES20.glDisable(GLES20.GL_CULL_FACE);

        fpsMeter.reset();

        uiAccessLock.unlock();


        // Posted to the events handler, after the lock is released.
        if (dispatcher != null) {
            logMessage(3, "initializeGl - dispatching");
            dispatcher.onPreviewInitialized();
            logMessage(3, "initializeGl - dispatching - done");

        }

        logMessage(4, "initializeGl - done");
    }

    /**
     * Decides whether the preview must swap axes, then lays out the draw rect and rebuilds the
     * zoom matrices. ori is a Surface.ROTATION_* value, or -1 when the events target is gone,
     * which falls into the landscape branch.
     */
    private void generateCameraToUiMatrix(int width, int height, int ori) {
        int uiWidth_, uiHeight_;

        int cameraWidth = width;
        int cameraHeight = height;
        int cameraDegrees = 0;
        int cameraOrientation = 0;


        if (cameraRef != null && cameraRef.get() != null) {
            // Sensor orientation is combined with the extra camera rotation; with no camera
            // attached, the camera orientation stays 0.
            int sensorOri = cameraRef.get().getCameraSensorOrientation();
            switch (cameraExtraRotation) {
                case ROTATE_90_DEGREES:
                    cameraDegrees = 90;
                    break;
                case ROTATE_180_DEGREES:
                    cameraDegrees = 180;
                    break;
                case ROTATE_270_DEGREES:
                    cameraDegrees = 270;
                    break;
                default:
                    cameraDegrees = 0;
                    break;
            }
            int degrees = cameraExtraRotation;
            int camOri_ = sensorOri;
            camOri_ += cameraDegrees;
            // Example: a 270-degree sensor plus ROTATE_180_DEGREES gives 450 % 360 = 90.
            camOri_ %= 360;
            cameraOrientation = camOri_;
            logMessage(3, "cameraOrientation " + sensorOri + " + " + degrees + "[" + cameraDegrees + "] -> " + camOri_);
        } else {
            logMessage(3, "no camera access from preview layer -> assuming 0 orientation");
        }

        uiWidth_ = uiWidth;
        uiHeight_ = uiHeight;
        
        if (!deviceIsTransposed) {
            logMessage(4, "generateCameraToUiMatrix ui ["+ uiWidth + " x " + uiHeight + "] orientation " + ori + " camera [" + cameraWidth + " x " + cameraHeight + "] or " + cameraOrientation);
        } else {
            logMessage(4, "generateCameraToUiMatrix ui ["+ uiWidth + " x " + uiHeight + "] orientation " + ori + " camera [" + cameraWidth + " x " + cameraHeight + "] or " + cameraOrientation + " default landscape");
        }

        // In portrait display rotations a 90 or 270 degree source needs swapping, and in landscape
        // ones a 0 or 180 degree source does.
        if (ori == Surface.ROTATION_0 || ori == Surface.ROTATION_180) {

            uiTransposeCameraSource = cameraOrientation == 90 || cameraOrientation == 270;
        } else {

            uiTransposeCameraSource = cameraOrientation == 0 || cameraOrientation == 180;
       }

        // 180 and 270 display rotations flip the preview; a 180 or 270 camera rotation inverts
        // that choice.
        transposeDisplayOnlyYAxes = ((ori == Surface.ROTATION_180 || ori == Surface.ROTATION_270));

        if (cameraExtraRotation == ROTATE_180_DEGREES || cameraExtraRotation == ROTATE_270_DEGREES) {
            transposeDisplayOnlyYAxes = !transposeDisplayOnlyYAxes;
        }

        if ( uiTransposeCameraSource) {
            logMessage(2, "generateCameraToUiMatrix transpose!");
            // XOR swap, so the rect is computed as if the screen had the camera's axes.
            uiWidth_ ^= uiHeight_;
            uiHeight_ ^= uiWidth_;
            uiWidth_ ^= uiHeight_;
        }

        // The same transpose flag swaps the results back into screen axes.
        generateDrawRect(uiWidth_, uiHeight_, cameraWidth, cameraHeight, previewMode, uiTransposeCameraSource, uiDrawRectBounds);

        // Forces handleZoom to rebuild userZoomScaleMatrix, which depends on the
        // transposeDisplayOnlyYAxes just computed.
        zoomFactor -= 1.f;
        handleZoom(zoomFactor + 1.f);

        logMessage(4, "generateCameraToUiMatrix " 
                + "[ Ui invert " + String.valueOf(transposeDisplayOnlyYAxes) + "] ->"
                + " [" + uiDrawRectBounds[2] + " x " + uiDrawRectBounds[3] + "] [" + uiDrawRectBounds[0] + " x " + uiDrawRectBounds[1] + "]");
    }

    /**
     * Any value other than FIT is reported as "Crop".
     */
    public static String previewModeToStr(@PREVIEW_MODE  int mode) {
        return mode == PREVIEW_MODE_FIT ? "Fit" : "Crop";
    }
    /**
     * Writes {x, y, width, height} of the camera rect inside a target of the given size. Crop
     * grows the rect to cover the target with negative offsets, and fit shrinks it with positive
     * offsets. invert swaps x with y and width with height in the output. Equal aspect ratios fill
     * the target exactly.
     */
    private static void generateDrawRect(int screenWidth, int screenHeight, int cameraWidth, int cameraHeight, @PREVIEW_MODE int previewMode, boolean invert, int[] outputArray) {
        float aspectRatio = (float)cameraWidth / cameraHeight;
        float screenAspectRatio = (float)screenWidth / screenHeight;

        int bx = 0;
        int by = 0;
        int rectWidth = screenWidth;
        int rectHeight = screenHeight;

        if (previewMode == PREVIEW_MODE_CROP) {

            if (aspectRatio > screenAspectRatio) {
                // camera is wider than screen, the rect overflows horizontally
                rectWidth = (int) (screenHeight * aspectRatio);
                // Example: a 1280x720 source on 1080x1920 gives rectWidth 3413 and bx = -2333 / 2
                // = -1166.
                bx = -(rectWidth - screenWidth) / 2;
            } else if (aspectRatio < screenAspectRatio) {
                // camera is slimmer, the rect overflows vertically
                rectHeight =  (int)(screenWidth / aspectRatio);
                by = -(rectHeight - screenHeight) / 2;
            }
        } else
        {
            // Example: 1080x1920 with 1280x720 gives ratios 0.84 and 2.67, so rectHeight = 607 and
            // by = (1920 - 607) / 2 = 656.
            float xRatio = (float) screenWidth / cameraWidth;
            float yRatio = (float) screenHeight / cameraHeight;

            if (xRatio > yRatio) {

                rectWidth = (int) (cameraWidth * yRatio);
                bx = (screenWidth - rectWidth) / 2;

            } else if (xRatio < yRatio) {

                rectHeight = (int) (cameraHeight * xRatio);
                by = (screenHeight - rectHeight) / 2;

            }
        }
        // Used when the caller passed swapped dimensions, so the values are mapped back to screen
        // axes.
        if (invert) {
            outputArray[0] = by;
            outputArray[1] = bx;
            outputArray[2] = rectHeight;
            outputArray[3] = rectWidth;
        } else {
            outputArray[0] = bx;
            outputArray[1] = by;
            outputArray[2] = rectWidth;
            outputArray[3] = rectHeight;
        }
    }

    /**
     * Stops the camera, then releases the camera texture, renderer, focus rectangle and UI window
     * surface under uiAccessLock, leaving no EGL surface current. The EglCore itself survives.
     */
    private void terminateGl() {
        logMessage(4, "terminateGl");
        CameraHolder holder = cameraRef != null ? cameraRef.get() : null;
        if (holder != null) {
            // The preview is stopped before cameraSurface is released so the camera is not feeding
            // a released surface.
            if (holder.previewing()) {
                logMessage(3, "terminateGl - waiting for camera to stop");
                holder.stopPreview();
                logMessage(3, "terminateGl - camera done");
            }
        }

        logMessage(3, "terminateGl - locking access");
        uiAccessLock.lock();

        if (cameraSurface != null) {
            logMessage(3, "terminateGl - camera surface");
            // The listener is removed first so no frame callback arrives for a released texture.
            cameraSurface.setOnFrameAvailableListener(null);
            cameraSurface.release();
            cameraSurface = null;
            logMessage(3, "terminateGl - camera surface - done");
        } else {
            logMessage(3, "terminateGl - camera surface - null");
        }

        cameraTextureId = -1;
        if (cameraRenderer != null) {
            logMessage(3, "terminateGl - camera renderer");
            cameraRenderer.release(true);
            cameraRenderer = null;
            logMessage(3, "terminateGl - camera renderer - done");
        } else {
            logMessage(3, "terminateGl - camera renderer - null");
        }

        if (focusRect != null) {
            logMessage(3, "terminateGl - focus rect");
            focusRect.release(true);
            focusRect = null;
            logMessage(3, "terminateGl - focus rect - done");
        } else {
            logMessage(3, "terminateGl - focus rect null");
        }

        if (uiSurface != null) {
            logMessage(3, "terminateGl - ui surface ref");
            uiSurface.release();
            uiSurface = null;
            logMessage(3, "terminateGl - ui surface ref - done");
        } else {
            logMessage(3, "terminateGl - ui surface ref - done");
        }

        if (eglCore != null) {
            logMessage(3, "terminateGl - egl clear");
            eglCore.makeNothingCurrent();
            logMessage(3, "terminateGl - egl clear done");
        } else {
            logMessage(3, "terminateGl - egl null!!!");
        }

        uiAccessLock.unlock();
        logMessage(4, "terminateGl - done");
    }

    /**
     * The Lollipop and later branch relies on the listener Handler created on the GL thread in
     * initializeGl.
     */
    private SurfaceTexture.OnFrameAvailableListener cameraFrameListener = new SurfaceTexture.OnFrameAvailableListener() {
        @Override
        public void onFrameAvailable(SurfaceTexture surfaceTexture) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                handleFrame();
            } else {
                glHandler.frame();
            }
        }
    };

    /**
     * Toggles on every encoded frame and drives the preview halving.
     */
    private boolean lastFramePreviewed;
    /**
     * Per-frame path on the GL thread: latch the newest camera image, then draw to the encoder
     * and/or the preview. After 10 consecutive failed preview swaps a GL cleanup is posted, and
     * the null cameraSurface check then makes later frames return early.
     */
    private void handleFrame() {
        if (cameraSurface == null) {
            return;
        }
        // updateTexImage must run on the thread owning the EGL context, which is why frames are
        // handled on the GL thread.
        cameraSurface.updateTexImage();
        cameraSurface.getTransformMatrix(cameraTexTransformationMatrix);
        boolean result;
        if (!encoding) {
            // preview only
            result = renderToPreview();
            lastFrameEncoded = false;
        } else {
            renderToEncoder();
            // A value is logged only when the meter returns something other than -1.
            int frames = encoderInputFps.frame();
            // when halving, skip the preview on every other encoded frame
            boolean shouldPreview = !(halfPreviewFpsWhenEncoding && lastFramePreviewed);
            lastFramePreviewed = !lastFramePreviewed;

            if (frames != -1) {
                logMessage(3, "Encoder input fps " + frames);
            }
            // A skipped preview counts as success, so halving never adds to failed_count.
            result = shouldPreview ? renderToPreview() : true;
            lastFrameEncoded = true;
        }

        if (!result) {
            failed_count++;
            if (failed_count >= 10) {
                logMessage(6, "Failed to render to preview, terminating GL");
                glHandler.cleanupGl();
            }
        } else {
            failed_count = 0;
        }

    }


    /**
     * Draws the current camera image into the encoder's input surface, stamped with the camera
     * frame's timestamp, then signals the encoder. It leaves the encoder surface current.
     */
    private void renderToEncoder() {
        videoEncoder.startAccess();

        encoderInputSurface.makeCurrent();

        GLES20.glViewport(encoderDrawRectBonds[0], encoderDrawRectBonds[1], encoderDrawRectBonds[2], encoderDrawRectBonds[3]);
        // The encoder transpose is the inverse of transposeCameraAxes and does not depend on the
        // preview's uiTransposeCameraSource.
        if (transposeCameraAxes) {
            cameraRenderer.setTranspose(false);
        } else {
            cameraRenderer.setTranspose(true);
        }

        // Green fills any part of the viewport the camera quad does not cover.
        GLES20.glClearColor(0f, 1f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        encoderInputSurface.setPresentationTime(cameraSurface.getTimestamp());

        cameraRenderer.drawFrame(cameraTextureId, cameraTexTransformationMatrix, encoderZoomScaleMatrix);

        if (!encoderInputSurface.swapBuffers()) {
            logMessage(6, "Failed to push frame to encoder");
        }

        videoEncoder.endAccess();
        videoEncoder.frame();
    }

    /**
     * Draws the current camera image plus, until it expires, the focus rectangle into the UI
     * surface. Returns whether the swap succeeded.
     */
    private boolean renderToPreview() {

        // The UI surface is rebound only when lastFrameEncoded says the encoder path ran;
        // otherwise the current surface is used as it is.
        if (lastFrameEncoded) {
            uiSurface.makeCurrent();
        }

        GLES20.glViewport(uiDrawRectBounds[0], uiDrawRectBounds[1], uiDrawRectBounds[2], uiDrawRectBounds[3]);

        GLES20.glClearColor(uiClearColorRed, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        // The two device kinds use opposite transpose polarity for the same layout decision.
        if (deviceIsTransposed) {
            cameraRenderer.setTranspose(uiTransposeCameraSource);
        } else {
            cameraRenderer.setTranspose(!uiTransposeCameraSource);
        }

        cameraRenderer.drawFrame(cameraTextureId, cameraTexTransformationMatrix, userZoomScaleMatrix);

        // An expired rectangle resets the timestamp to -1, so the time check is skipped on later
        // frames.
        if (uiFocusRectExpireTs != -1) {
            if (System.currentTimeMillis() > uiFocusRectExpireTs) {
                uiFocusRectExpireTs = -1;
            } else {
                focusRect.drawFrame(focusRectMvp);
            }
        }

        boolean result = uiSurface.swapBuffers();
        fpsMeter.frame();

        return result;
    }

    /**
     * Runs every handle* method of the preview on the GL thread. Primitive arguments are boxed
     * into msg.obj and unboxed in handleMessage; the surface size uses arg1 and arg2 instead.
     * Messages arriving after the preview is collected are dropped.
     */
    private static class GlHandler extends Handler {

        private static final int MSG_ID_INITIALIZE = 0;
        private static final int MSG_ID_TERMINATE = 1;
        private static final int MSG_ID_SET_SURFACE_HOLDER = 2;
        private static final int MSG_ID_SET_SURFACE_TEXTURE = 3;
        private static final int MSG_ID_FRAME = 4;
        private static final int MSG_ID_FRAME_LOOP = 5;
        private static final int MSG_ID_SET_ENCODER = 6;
        private static final int MSG_ID_UPDATE_CAMERA_MATRICES = 7;
        private static final int MSG_ID_SET_PREVIEW_MODE = 8;
        private static final int MSG_ID_SET_HALF_PREVIEW_FPS_WHEN_RECORDING = 9;
        private static final int MSG_ID_SET_PREVIEW_PRESET = 10;
        private static final int MSG_ID_GL_CLEANUP = 11;
        private static final int MSG_ID_ZOOM = 12;
        private static final int MSG_ID_MANUAL_FOCUS = 13;
        private static final int MSG_ID_FOCUS_RESULT = 14;
        private static final int MSG_ID_AUTO_FOCUS = 15;
        private static final int MSG_ID_TEARDOWN_UI_SURFACE = 16;
        private static final int MSG_ID_PREVIEW_SURFACE_CHANGED = 17;
        private static final int MSG_ID_ROTATE_CAMERA = 18;
        private static final int MSG_ID_ROTATE_ENCODER_INPUT = 19;
        private static final int MSG_ID_EMIT_SCREENSHOTS = 20;

        private final WeakReference<ZixiOnAirPreview> previewRef;

        GlHandler(ZixiOnAirPreview engine, Looper looper) {
            super(looper);
            previewRef = new WeakReference<>(engine);
        }

        void setEncoderRotation(@Rotation int rotation) {
            sendMessage(obtainMessage(MSG_ID_ROTATE_ENCODER_INPUT, rotation));
        }

        void setCameraRotation(@Rotation int rotation) {
            sendMessage(obtainMessage(MSG_ID_ROTATE_CAMERA, rotation));
        }

        void initialize() {
            sendEmptyMessage(MSG_ID_INITIALIZE);
        }

        void terminate() {
            sendEmptyMessage(MSG_ID_TERMINATE);
        }

        void setUiHolder(SurfaceHolder holder) {
            sendMessage(obtainMessage(MSG_ID_SET_SURFACE_HOLDER, holder));
        }

        void setUiTexture(SurfaceTexture surfaceTexture) {
            sendMessage(obtainMessage(MSG_ID_SET_SURFACE_TEXTURE, surfaceTexture));
        }

        void frame() {
            sendEmptyMessage(MSG_ID_FRAME);
        }

        void setEncoder(VideoEncoderBase encoderRef) {
            sendMessage(obtainMessage(MSG_ID_SET_ENCODER, encoderRef));
        }

        void updateCameraMatrices() {
            sendEmptyMessage(MSG_ID_UPDATE_CAMERA_MATRICES);
        }

        /**
         * Posts a frame loop message 8 ms ahead; each loop message renders once and posts the next
         * one, until terminate or UI teardown removes them.
         */
        void loopy() {
            sendEmptyMessageDelayed(MSG_ID_FRAME_LOOP, 8);
        }

        void setPreviewMode(@PREVIEW_MODE final int previewMode) {
            sendMessage(obtainMessage(MSG_ID_SET_PREVIEW_MODE, previewMode));
        }

        void setHalfPreviewFpsWhenEncoding(boolean halfPreviewFpsWhenEncoding) {
            sendMessage(obtainMessage(MSG_ID_SET_HALF_PREVIEW_FPS_WHEN_RECORDING, halfPreviewFpsWhenEncoding));
        }

        void setPreviewPreset(int preset, int cameraLens, boolean isVertical) {
            sendMessage(obtainMessage(MSG_ID_SET_PREVIEW_PRESET, SetPreviewPresetMessage.create(preset, cameraLens, isVertical)));
        }

        void cleanupGl() {
            sendEmptyMessage(MSG_ID_GL_CLEANUP);
        }

        void setZoom(float factor) {
            sendMessage(obtainMessage(MSG_ID_ZOOM, factor));
        }

        void manualFocus(float x, float y) {
            sendMessage(obtainMessage(MSG_ID_MANUAL_FOCUS, FocusMessage.create(x, y)));
        }

        void manualFocusResult(boolean result) {
            sendMessage(obtainMessage(MSG_ID_FOCUS_RESULT, result));
        }

        void autoFocus() {
            sendEmptyMessage(MSG_ID_AUTO_FOCUS);
        }

        void teardownPreviewSurface() {
            sendEmptyMessage(MSG_ID_TEARDOWN_UI_SURFACE);
        }

        void surfacePreviewChanged(int w, int h) {
            sendMessage(obtainMessage(MSG_ID_PREVIEW_SURFACE_CHANGED, w, h));
        }

        public void emitScreenshots(boolean mode) {
            sendMessage(obtainMessage(MSG_ID_EMIT_SCREENSHOTS, mode));
        }

        private static class FocusMessage {
            public static FocusMessage create(float x, float y) {
                return new FocusMessage(x,y);
            }

            private FocusMessage(final float x, final float y)  {
                this.x = x;
                this.y = y;
            }

            final float x;
            final float y;
        }

        private static class SetPreviewPresetMessage {
            public static SetPreviewPresetMessage create(final int preset, final int cameraLens, final boolean isVertical) {
                return new SetPreviewPresetMessage(preset, cameraLens, isVertical);
            }

            private SetPreviewPresetMessage(final int preset, final int cameraLens, final boolean isVertical) {
                cameraFacing = cameraLens;
                presetId = preset;
                verticalOrientation = isVertical;
            }

            public final int presetId, cameraFacing;
            public final boolean verticalOrientation;
        }

        /**
         * Each case unboxes its argument with the same type the sender boxed, such as Integer,
         * Boolean or Float.
         */
        @Override
        public void handleMessage(Message msg) {

            ZixiOnAirPreview engine = previewRef != null ? previewRef.get() : null;
            
            if (engine == null) {
                return;
            }

            switch(msg.what) {


                case MSG_ID_FRAME_LOOP:

                    engine.handleFrame();
                    loopy();

                    break;
                case MSG_ID_TERMINATE:
                    engine.handleTerminate();
                    // Pending frame messages are removed after release, so no frame is rendered
                    // without GL objects.
                    removeMessages(MSG_ID_FRAME);
                    removeMessages(MSG_ID_FRAME_LOOP);
                    break;
                case MSG_ID_INITIALIZE:
                    engine.handleInitialize();
                    break;
                case MSG_ID_GL_CLEANUP:
                    engine.handleCleanupGl();
                    break;
                // Frame messages queued for the old surface are removed as well.
                case MSG_ID_TEARDOWN_UI_SURFACE:
                    engine.handleTeardownUiSurface();
                    removeMessages(MSG_ID_FRAME);
                    removeMessages(MSG_ID_FRAME_LOOP);
                    break;
                case MSG_ID_SET_SURFACE_TEXTURE:
                    engine.handleSetSurface((SurfaceTexture)msg.obj);
                    break;
                case MSG_ID_SET_SURFACE_HOLDER:
                    engine.handleSetSurface((SurfaceHolder)msg.obj);
                    break;
                case MSG_ID_PREVIEW_SURFACE_CHANGED:
                    engine.handlePreviewSurfaceChanged(msg.arg1, msg.arg2);
                    break;
                case MSG_ID_FRAME:
                    engine.handleFrame();
                    break;
                case MSG_ID_SET_ENCODER:
                    engine.handleSetEncoder((VideoEncoderBase)msg.obj);
                    break;
                case MSG_ID_UPDATE_CAMERA_MATRICES:
                    engine.handleUpdateCameraMatrices();
                    break;
                case MSG_ID_SET_PREVIEW_MODE:
                    int mode = (Integer)msg.obj;
                    engine.handleSetPreviewMode(mode);
                    break;
                case MSG_ID_SET_HALF_PREVIEW_FPS_WHEN_RECORDING:
                    engine.handleSetHalfPreviewFpsWhenRecording((Boolean)msg.obj);
                    break;
                case MSG_ID_SET_PREVIEW_PRESET:
                    SetPreviewPresetMessage message = (SetPreviewPresetMessage)msg.obj;
                    engine.handleSetPreviewPreset(message.presetId, message.cameraFacing, message.verticalOrientation);
                    break;
                case MSG_ID_ZOOM:
                    engine.handleZoom((Float)msg.obj);
                    break;
                case MSG_ID_MANUAL_FOCUS:
                    FocusMessage focusMessage = (FocusMessage)msg.obj;
                    engine.handleManualFocus(focusMessage.x, focusMessage.y);
                    break;
                case MSG_ID_FOCUS_RESULT:
                    engine.handleFocusResult((Boolean)msg.obj);
                    break;
                case MSG_ID_AUTO_FOCUS:
                    engine.handleAutoFocus();
                    break;
                case MSG_ID_ROTATE_CAMERA:
                    engine.handleSetRotateCamera((Integer)msg.obj);
                    break;
                case MSG_ID_ROTATE_ENCODER_INPUT:
                    engine.handleSetEncoderRotation((Integer)msg.obj);
                    break;
                case MSG_ID_EMIT_SCREENSHOTS:
                    engine.handleEmitScreenshots((Boolean)msg.obj);
                    break;
            }
        }
    }

    /**
     * Callbacks the app implements. getTargetPreset and getScreenOrientation are queried
     * synchronously on the GL thread during every layout rebuild.
     */
    public static interface PreviewEvents {
        void onPreviewInitialized();
        void onPreviewTerminated();
        ZixiCameraPreset getTargetPreset();
        int getScreenOrientation();
        DisplayMetrics getDisplayMetrics();
        void onLostUiSurface();
        void onRawFrame(byte[] frame, int size);
    }

    /**
     * Holds the target weakly. Initialisation and termination events are posted to the events
     * handler, getters return null or -1 once the target is collected, and onLostUiSurface and
     * onRawFrame run directly on the calling thread.
     */
    static class PreviewDispatcher implements PreviewEvents {

        PreviewDispatcher(Handler handler, PreviewEvents events) {
            this.handler = handler;
            eventsHandler = new WeakReference<PreviewEvents>(events);
        }

        private final Handler handler;
        private final WeakReference<PreviewEvents> eventsHandler;

        @Override
        public void onPreviewInitialized() {
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (eventsHandler != null && eventsHandler.get() != null) {
                            eventsHandler.get().onPreviewInitialized();
                        }
                    }
                });
            }
        }

        @Override
        public void onPreviewTerminated() {
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (eventsHandler != null && eventsHandler.get() != null) {
                            eventsHandler.get().onPreviewTerminated();
                        }
                    }
                });
            }
        }

        @Override
        public ZixiCameraPreset getTargetPreset() {
            return (eventsHandler != null && eventsHandler.get() != null) ? eventsHandler.get().getTargetPreset() : null;
        }

        @Override
        public int getScreenOrientation() {
            // -1 when the target is gone, which generateCameraToUiMatrix treats like a landscape
            // rotation.
            return (eventsHandler != null && eventsHandler.get() != null) ? eventsHandler.get().getScreenOrientation() : -1;
        }

        @Override
        public DisplayMetrics getDisplayMetrics() {
            return (eventsHandler != null && eventsHandler.get() != null) ? eventsHandler.get().getDisplayMetrics() : null;
        }

        @Override
        public void onLostUiSurface() {
            if (eventsHandler != null && eventsHandler.get() != null) {
                eventsHandler.get().onLostUiSurface();
            }
        }

        @Override
        public void onRawFrame(final byte[] frame, final int size) {
            if (eventsHandler != null && eventsHandler.get() != null) {
                eventsHandler.get().onRawFrame(frame, size);
            }
        }
    }

    /**
     * Source-retention lint annotations only; nothing checks these values at runtime apart from
     * validRotation.
     */
    @IntDef(value = {
                    ROTATE_0_DEGREES,
                    ROTATE_90_DEGREES,
                    ROTATE_180_DEGREES,
                    ROTATE_270_DEGREES
            })
    @Retention(RetentionPolicy.SOURCE)
    public @interface Rotation {}

    @IntDef(value = {
                    PREVIEW_MODE_FIT,
                    PREVIEW_MODE_CROP
            })
    @Retention(RetentionPolicy.SOURCE)
    public @interface PREVIEW_MODE {}

}
