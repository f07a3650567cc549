package com.quariren.android.features.mystory.create.recorder.camera;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.crashlytics.android.a_2;
import com.otaliastudios.cameraview.CameraException;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.Flash;
import com.otaliastudios.cameraview.d;
import com.otaliastudios.cameraview.f;
import com.otaliastudios.cameraview.h;
import com.quariren.android.R;
import com.quariren.android.features.mystory.create.images.BitmapImageProcessor;
import com.quariren.android.features.mystory.create.recorder.controller.RecorderControls2;
import com.quariren.android.features.mystory.create.recorder.controller.RecorderStateListener;
import com.quariren.android.features.mystory.create.recorder.exceptions.StoryItemRecorderException;
import com.quariren.android.features.mystory.create.storage.RecorderStorageHelper;

import java.io.File;

/**
 * Connects a CameraView to the recorder controls. Camera events become params and results sent to
 * the RecorderStateListener. Result codes are 3 for a saved video, 1 for a photo (saved or failed)
 * and 0 for other errors.
 */
public class CameraRecorder extends d implements h.a, RecorderControls2 {

    private final Long maxDuration;
    private final CameraView cameraView;
    private final RecorderStateListener callback;
    private final BitmapImageProcessor imageProcessor = new BitmapImageProcessor();

    private final io.reactivex.disposables.a disposables = new io.reactivex.disposables.a();

    public CameraRecorder(final @NonNull ViewGroup container, RecorderStateListener callback, Long maxDuration) {
        this(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT), callback, maxDuration);
    }

    /**
     * Whatever the container held is replaced by the inflated recorder layout. That layout must
     * contain a CameraView with id camera.
     */
    public CameraRecorder(final @NonNull ViewGroup container, final @NonNull ViewGroup.LayoutParams params, RecorderStateListener callback, Long maxDuration) {
        this.callback = callback;
        // Clearing first stops repeated construction on the same container from stacking several
        // camera views.
        container.removeAllViews();
        final View root = LayoutInflater.from(container.getContext()).inflate(R.layout.view_story_recorder, container, false);
        container.addView(root, params);
        cameraView = root.findViewById(R.id.camera);
        cameraView.a(this);
        this.maxDuration = maxDuration;
    }

    @Override
    public void start() {
        cameraView.start();
    }

    @Override
    public void stop() {
        cameraView.stop();
    }

    @Override
    public void destroy() {
        cameraView.destroy();
        disposables.a();
    }

    @Override
    public boolean isStarted() {
       return cameraView.b();
    }

    @Override
    public void capturePicture() {
        cameraView.f();
    }

    @Override
    public void startVideo() {
        // Torch is requested so the light stays on for the whole recording. It is only requested
        // when the current flash is not OFF and the camera lists TORCH.
        setFlashTorch();
        try {
            // A null, zero or negative maxDuration selects the overload that takes no duration.
            if (maxDuration != null && maxDuration > 0) {
                cameraView.a(RecorderStorageHelper.createCaptureVideoFile(), maxDuration);
            } else {
                cameraView.a(RecorderStorageHelper.createCaptureVideoFile());
            }
        } catch (Exception error) {
            a_2.a(error);
            notifyError(error);
        }
    }

    @Override
    public void stopVideo() {
        cameraView.g();
    }

    @Override
    public void toggleFlash() {
        final f params = cameraView.getCameraOptions();
        // With fewer than two supported flash modes there is nothing to toggle. Null options also
        // end here.
        if (params == null || params.c().size() < 2) {
            return;
        }

        final Flash flash = cameraView.getFlash();
        // Any mode other than OFF, including AUTO and TORCH, toggles to OFF.
        cameraView.set(Flash.OFF.equals(flash) ? Flash.ON : Flash.OFF);
        // Params are sent again so the flash button reflects the new mode.
        notifyCameraOpened(params);
    }

    @Override
    public void toggleFacing() {
        if (!cameraView.h()) {
            cameraView.c();
        }
    }

    @Override
    public void a(f cameraOptions) {
        super.a(cameraOptions);
        notifyCameraOpened(cameraOptions);
    }

    @Override
    public void a(CameraException exception) {
        super.a(exception);
        notifyError(exception);
    }

    @Override
    public void a(byte[] image) {
        super.a(image);
        h.a(image, this);
    }

    @Override
    public void a(@Nullable File file) {
        super.a(file);
        // Torch is switched back to ON, because a fallback picture may be taken next.
        setFlashOn();
        // A missing or invalid video falls back to taking a still picture, so the capture still
        // yields a result.
        if (file == null || !RecorderStorageHelper.isValidVideo(cameraView.getContext(), file)) {
            // No valid video file was captured
            capturePicture();
        } else {
            // Posted to the view's thread, so the listener is called from the UI thread.
            cameraView.post(() -> notifyVideoSaved(file));
        }
    }

    private void notifyVideoSaved(@NonNull File file) {
        callback.onRecordFinished(3, file, null);
    }

    @Override
    public void a(@NonNull Bitmap bitmap) {
        disposables.a(imageProcessor.process(bitmap)
                .b(io.reactivex.e.a.b())
                .a(io.reactivex.a.b.a.a())
                .b(this::saveBitmap));
    }

    private void saveBitmap(@NonNull Bitmap optimized) {
        disposables.a(RecorderStorageHelper.saveCapturedBitmapAsync(optimized)
                .b(io.reactivex.e.a.b())
                .a(io.reactivex.a.b.a.a())
                .a(this::notifyPhotoSaved, this::notifyPhotoError));
    }

    private void notifyPhotoSaved(@NonNull File file) throws Exception {
        callback.onRecordFinished(1, file, null);
    }

    private void notifyPhotoError(Throwable error) throws Exception {
        callback.onRecordFinished(1, null, new StoryItemRecorderException(error));
    }

    /**
     * An OFF flash is left alone. Any other mode becomes ON, but only if the camera lists ON.
     */
    private void setFlashOn() {
        if (Flash.OFF.equals(cameraView.getFlash())) {
            return;
        }
        final f params = cameraView.getCameraOptions();
        if (params != null && params.c().contains(Flash.ON)) {
            cameraView.set(Flash.ON);
            notifyCameraOpened(params);
        }
    }

    private void setFlashTorch() {
        if (Flash.OFF.equals(cameraView.getFlash())) {
            return;
        }
        final f params = cameraView.getCameraOptions();
        if (params != null && params.c().contains(Flash.TORCH)) {
            cameraView.set(Flash.TORCH);
            notifyCameraOpened(params);
        }
    }

    private void notifyCameraOpened(@NonNull f params) {
        disposables.a(io.reactivex.a_2.a()
                .a(io.reactivex.a.b.a.a())
                .a((io.reactivex.b.a) () -> sendParams(params)));
    }

    private void sendParams(f params) throws Exception {
        callback.onParamsReady(CameraParamsMapper.createParams(cameraView, params));
    }

    private void notifyError(@Nullable Throwable error) {
        disposables.a(io.reactivex.a_2.a()
                .a(io.reactivex.a.b.a.a())
                .a((io.reactivex.b.a) () -> notifyVideoError(error)));
    }

    private void notifyVideoError(Throwable error) throws Exception {
        callback.onRecordFinished(0, null, new StoryItemRecorderException(error));
    }

}
