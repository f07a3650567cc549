/*
 * Drives a legacy android.hardware.Camera device for the SDK's camera abstraction. open acquires
 * the device and stores its capabilities, the setPreviewSurface overloads choose front or back
 * preset settings by caps.facing and start preview, and close releases the device. The focus,
 * flash and rotation calls read caps and the open camera, so open must have succeeded before they
 * are used. When emitting, preview frames drive a counter that periodically captures a still,
 * hands its bytes to the frame listener and then restarts preview. Listeners are held weakly, so
 * the caller has to keep them alive.
 */
package com.velnorel.onairsdk.camera;

import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.velnorel.onairsdk.events.ZixiLogEvents;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class AndroidCamera1 extends ZixiCamera {
    private final static String TAG = AndroidCamera1.class.getSimpleName(). toString();
    private Camera camera;
    /**
     * Listeners are weak references, so once one is collected it silently stops receiving logs,
     * focus results or frames.
     */
    private WeakReference<ZixiLogEvents> logEventsRef;
    private WeakReference<ZixiCameraFocusResult> focusResultHandler;
    private WeakReference<ZixiCameraFrameEvents> frameHandler;
    private int previewW;
    private int previewH;
    /**
     * Counts preview frames since preview last (re)started or a still was delivered, and is reset
     * to 0 in both cases.
     */
    private int framesSinceEmission = 0;
    private boolean emitting = false;
    /**
     * True from a successful autoFocus request until its callback runs, so manualFocus and
     * autoFocus can cancel a pending focus before issuing a new one.
     */
    private boolean focusing;
    /**
     * Clears focusing before forwarding, so a handler that immediately requests focus again does
     * not trigger a cancel. Nothing is forwarded if the result listener has been collected.
     */
    private Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        public void onAutoFocus(boolean success, Camera camera) {
            logMessage(4, "onAutoFocus - " + (success ? "Ok" : "Failed"));
            focusing = false;
            if (focusResultHandler.get() != null) {
                focusResultHandler.get().onFocusResult(success);
            }
        }
    };
    /**
     * Capabilities of the opened device, set by open and null until then. haveFlash and hasFocus
     * check for null, while facing, setFlash, rotation, focus and preview dereference it.
     */
    private ZixiCameraCaps caps = null;

    public AndroidCamera1(ZixiCameraFocusResult focusResult, ZixiCameraFrameEvents frameEvents, ZixiLogEvents logEvents) {
        logEventsRef = new WeakReference<>(logEvents);
        this.focusResultHandler = new WeakReference<>(focusResult);
        this.frameHandler = new WeakReference<>(frameEvents);
        this.focusing = false;
    }

    private void logMessage( int level, String message) {
        if ( logEventsRef != null && logEventsRef.get() != null ) {
            logEventsRef.get().logMessage(level, TAG, message );
        }
    }


    @Override
    public boolean open(int cameraId, ZixiCameraCaps caps) {
        try {
            this.camera  = Camera.open(cameraId);
            this.caps = caps;
        } catch (Throwable t) {
            logMessage( 5, "Failed to open camera!");
        }
        if ( this.camera != null ) {
            logMessage( 4, "Connected to camera");
            return true;
        }
        return false;
    }

    @Override
    public boolean close() {
        if (this.camera != null) {
            logMessage( 4, "Closing camera");
            try {
                camera.release();
            } catch (Throwable t) {
                logMessage(5 , "Closing camera - failed [" + t.getMessage() + "]");
            }
            camera = null;
            logMessage( 4, "Closing camera");
            return true;
        }
        logMessage( 3, "Close when camera is closed!");
        return false;
    }

    @Override
    public boolean setPreviewSurface(SurfaceHolder holder, ZixiCameraPreset preset) {
        // The back camera settings are the default, and front settings replace them when
        // caps.facing is 1. Only the fps range is applied here, not the preview size.
        ZixiCameraPreset.CameraInternal info = preset.backCameraInfo;
        boolean success = true;
        try {
            Camera.Parameters params = camera.getParameters();
            if ( caps.facing == 1 ) {
                info = preset.frontCameraInfo;
            }
            params.setPreviewFpsRange(info.fps_low, info.fps_high);
            camera.setParameters(params);
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Throwable t ) {
            logMessage( 5, "setPreviewSurface - failed [" + t.getMessage() + "]");
            success = false;
        } finally {
             // Returning from finally means the result is always success and anything thrown,
             // including from the catch block, is suppressed.
             return success;
        }
    }

    /**
     * Runs for every preview frame while emitting. The counter climbs from 0 to 15, so the
     * sixteenth frame after a restart finds 15 and triggers a still capture instead of counting.
     */
    private void resetPreviewSurface( final SurfaceTexture displaySurface, final ZixiCameraPreset preset) {
        logMessage( 6, "resetPreviewSurface " + this.framesSinceEmission );
        if ( this.framesSinceEmission == 15 ) {
            camera.takePicture( null,null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera camera) {
                    // The captured bytes are reported with the preview dimensions previewW and
                    // previewH. Because takePicture stops preview, setPreviewSurface then restarts
                    // it with the same texture, preset and emitting flag, which also reinstalls
                    // this callback.
                    frameHandler.get().onRawFrame( data, previewW, previewH );
                    framesSinceEmission = 0;
                    setPreviewSurface( displaySurface, null, preset, emitting);
                }
            });
        } else {
            this.framesSinceEmission += 1;
        }
    }

    /**
     * Carries the texture and preset so the frame counter can restart preview with the same
     * settings after each capture.
     */
    class PreviewCallbackEx implements Camera.PreviewCallback {
        final SurfaceTexture tex;
        final ZixiCameraPreset preset;

        PreviewCallbackEx(SurfaceTexture tex, ZixiCameraPreset preset) {
            this.tex = tex;
            this.preset = preset;
        }

        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            resetPreviewSurface( this.tex, this.preset );
        }
    }

    @Override
    public boolean setPreviewSurface(SurfaceTexture texture, Surface surface, ZixiCameraPreset preset, boolean emitting) {
        this.emitting = emitting;
        ZixiCameraPreset.CameraInternal info = preset.backCameraInfo;
        boolean success = false;
        try {
            Camera.Parameters params = camera.getParameters();
            if ( caps.facing == 1 ) {
                info = preset.frontCameraInfo;
            }
            if ( info != null ) {
                params.setPreviewSize(info.width, info.height);
                previewW = info.width;
                previewH = info.height;
                params.setPreviewFpsRange( info.fps_low, info.fps_high );
                camera.setParameters(params);
                // With emitting, each preview frame passes through PreviewCallbackEx. Otherwise
                // the callback is cleared, so no capture cycle runs.
                if ( emitting ) {
                    camera.setPreviewCallback(new PreviewCallbackEx(texture, preset) );
                } else {
                    if ( !emitting ) { camera.setPreviewCallback(null); }
                }
                camera.setPreviewTexture(texture);
                camera.startPreview();
                // A fresh preview restarts the capture count from zero.
                this.framesSinceEmission = 0;
                success = true;
            }
        } catch (Throwable t ) {
            logMessage( 5, "setPreviewTexture - failed [" + t.getMessage() + "]");
        } finally {
            return success;
        }
    }

    @Override
    public boolean stopPreview() {
       boolean success = true;
       try {
           camera.stopPreview();
       } catch (Throwable t) {
           logMessage(5, "stopPreview - failed [" + t.getMessage() + "]");
           success = false;
       } finally {
           return success;
       }
    }

    @Override
    public int facing() {
        return caps.facing;
    }

    @Override
    public boolean supportsTorchOrOn() {
        return caps.hasFlash;
    }

    @Override
    public void setFlash(boolean flash) {
        Camera.Parameters p;
        if (caps.hasFlash && flash ) {
            p = camera.getParameters();
            p.setFlashMode( Camera.Parameters.FLASH_MODE_TORCH );
            camera.setParameters(p);
        } else if ( caps.hasFlash && !flash ) {
            p = camera.getParameters();
            p.setFlashMode( Camera.Parameters.FLASH_MODE_OFF );
            camera.setParameters(p);
        }
    }

    @Override
    public boolean haveFlash() {
        if ( caps != null ) {
            return caps.hasFlash;
        }
        return false;
    }

    @Override
    public boolean hasFocus() {
        if (caps != null) { return caps.supportsFocus(); }
        return false;
    }

    @Override
    public boolean manualFocus(float x, float y) {

        // A pending focus is cancelled first. A failed cancel is only logged, and the new focus
        // request goes ahead.
        if (focusing) {
            try {
                this.camera.cancelAutoFocus();
            } catch (Throwable t) {
                logMessage(4, "manualFocus - Failed to stop autoFocus [" + t.getMessage() + "]");
            }
        }
        boolean success = true;
        try {
            ArrayList<Camera.Area> focusAreas = new ArrayList<>();
            // map normalized 0..1 coordinates to the camera's -1000..1000 area space
            int x1 = (int) (2000 * x) - 1000;
            int y1 = (int) (2000 * y) - 1000;
            Rect focusRect = new Rect();
            // The area is a 300-unit square centred on the touch. For example, x=0.5 and y=0.25
            // give centre (0,-500) and rect (-150,-650) to (150,-350).
            focusRect.left = x1  - 150;
            focusRect.top = y1 - 150;
            focusRect.right = x1  + 150;
            focusRect.bottom = y1 + 150;
            // A single area, so its weight of 1 gives it the whole focus priority.
            focusAreas.add( new Camera.Area( focusRect, 1 ) );
            Camera.Parameters prms = camera.getParameters();
            prms.setFocusAreas( focusAreas );
            camera.setParameters( prms );
            this.camera.autoFocus( this.autoFocusCallback );
            // Set only after autoFocus was issued without throwing; the callback clears it again.
            this.focusing = true;
        } catch (Throwable t) {
            logMessage(5, "Failed to set manual focus [" + t.getMessage() + "]");
            success = false;
        } finally {
            return success;
        }
    }

    @Override
    public void autoFocus() {
        if ( this.focusing ) {
            try {
                this.camera.cancelAutoFocus();
            } catch (Throwable t) {
                logMessage(5, "autoFocus - failed to cancel previous auto focus" );
            }
        }
        Camera.Parameters prms = null;
        try {
            prms = camera.getParameters();
        } catch (Throwable t) {
            logMessage( 5, "autoFocus - failed to get camera parameters!");
        }
        if ( prms != null ) {
            if (this.caps.supportsAutoFocusContinuousVideo()) {
                prms.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            } else if ( this.caps.supportsAutoFocus()) {
                prms.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
            try {
                camera.setParameters(prms);
            } catch (Throwable t) {
                logMessage( 5, "autoFocus - failed to set auto focus!" );
            }
        }
    }

    /**
     * Static variant for getDeviceCaps, which has no instance and so takes the listener directly.
     */
    private static void logMessage( ZixiLogEvents logEvents, int level, String message) {
        if ( logEvents != null ) {
            logEvents.logMessage( level, TAG, message );
        }
    }

    /**
     * Briefly opens each camera to read its parameters and info, then releases it. Returns null
     * when the device reports no cameras. An entry stays null when opening or querying that camera
     * throws, so callers must check each entry.
     */
    public static ZixiCameraCaps[] getDeviceCaps( ZixiLogEvents logEvents ) {
        int numCameras = android.hardware.Camera.getNumberOfCameras();
        ZixiCameraCaps[] result = null;
        if ( numCameras > 0 )
            result = new ZixiCameraCaps[numCameras];
        for ( int i=0; i<numCameras; i++ ) {
            try {
                android.hardware.Camera.CameraInfo info =
                        new android.hardware.Camera.CameraInfo();
                android.hardware.Camera tmpCamera = android.hardware.Camera.open(i);
                android.hardware.Camera.getCameraInfo(i, info);
                result[i] = ZixiCameraCaps.fromCameraParameters( tmpCamera.getParameters(), info );
                tmpCamera.release();
            } catch (Throwable t) {
                logMessage( logEvents, 5, "getDeviceCaps failed to query camera " + i );
            }
        }
        return result;
    }

    public void setDisplayRotation( int orientation ) {
        // Uses the sensor orientation, rotated 180 degrees for a front camera; for example, a
        // front sensor at 270 gives (270+180)%360 = 90. Errors from setDisplayOrientation are
        // ignored.
        int previewOrientation = caps.sensorOrientation;
        if ( caps.facing == 1 ) {
            previewOrientation += 180;
            previewOrientation %= 360;
        }
        try {
            camera.setDisplayOrientation(previewOrientation);
        } catch (Exception e) {}
    }
}
