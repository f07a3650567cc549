// Stand-in for CameraView 1.x CameraView: a camera device with no sensor; it opens and reports its options, a picture is a plain JPEG frame of one solid colour (the view's size, or 64x64), and video capture reports a camera error.
package com.otaliastudios.cameraview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class CameraView extends View {
    private final List<CameraListener> listeners = new ArrayList<>();
    private final Handler ui = new Handler(Looper.getMainLooper());
    private boolean started;
    private Facing facing = Facing.BACK;
    private Flash flash = Flash.OFF;
    private CameraOptions options;

    public CameraView(Context context) {
        super(context);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addCameraListener(CameraListener listener) {
        listeners.add(listener);
    }

    public void start() {
        if (!started) {
            started = true;
            open();
        }
    }

    public void stop() {
        started = false;
        options = null;
    }

    public void destroy() {
        stop();
        listeners.clear();
    }

    public boolean isStarted() {
        return started;
    }

    public CameraOptions getCameraOptions() {
        return options;
    }

    public Flash getFlash() {
        return flash;
    }

    public void set(Flash flash) {
        this.flash = flash;
    }

    public Facing toggleFacing() {
        facing = facing == Facing.BACK ? Facing.FRONT : Facing.BACK;
        if (started) {
            open();
        }
        return facing;
    }

    public void capturePicture() {
        Bitmap frame = Bitmap.createBitmap(getWidth() > 0 ? getWidth() : 64, getHeight() > 0 ? getHeight() : 64,
                Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.GRAY);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        ui.post(() -> {
            for (CameraListener listener : new ArrayList<>(listeners)) {
                listener.onPictureTaken(jpeg.toByteArray());
            }
        });
    }

    public void startCapturingVideo(File file) {
        fail("no video: the camera delivers no frames");
    }

    public void startCapturingVideo(File file, long durationMillis) {
        startCapturingVideo(file);
    }

    /**
     * The body is empty because video capture never starts: startCapturingVideo only reports an
     * error.
     */
    public void stopCapturingVideo() {
    }

    public boolean isCapturingVideo() {
        return false;
    }

    private void open() {
        // The options are fixed and do not depend on the device: both facings, every flash mode
        // for the back camera, and only OFF for the front camera.
        final CameraOptions opened = new CameraOptions(EnumSet.of(Facing.BACK, Facing.FRONT),
                facing == Facing.BACK ? EnumSet.allOf(Flash.class) : EnumSet.of(Flash.OFF));
        options = opened;
        ui.post(() -> {
            if (started && options == opened) {
                for (CameraListener listener : new ArrayList<>(listeners)) {
                    listener.onCameraOpened(opened);
                }
            }
        });
    }

    private void fail(String message) {
        final CameraException exception = new CameraException(new IllegalStateException(message));
        ui.post(() -> {
            for (CameraListener listener : new ArrayList<>(listeners)) {
                listener.onCameraError(exception);
            }
        });
    }
}
