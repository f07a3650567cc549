/*
 * Drives a CameraView inflated into a caller-supplied container and reports its results to a
 * RecorderStateListener. Control calls from RecorderControls2 go straight to the view, and library
 * callbacks flow back through this class. Camera opening and flash changes send mapped params. A
 * finished video is delivered, or replaced by a picture capture if it is unusable. A picture's
 * bytes are decoded, processed and saved off the main thread before the file is reported.
 * Main-thread deliveries are held in one CompositeDisposable, so destroy tears down the view and
 * also drops pending deliveries.
 */
package com.quariren.android.features.mystory.create.recorder.camera;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.crashlytics.android.Crashlytics;
import com.otaliastudios.cameraview.CameraException;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.Flash;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraOptions;
import com.otaliastudios.cameraview.CameraUtils;
import com.quariren.android.R;
import com.quariren.android.features.mystory.create.images.BitmapImageProcessor;
import com.quariren.android.features.mystory.create.recorder.controller.RecorderControls2;
import com.quariren.android.features.mystory.create.recorder.controller.RecorderStateListener;
import com.quariren.android.features.mystory.create.recorder.exceptions.StoryItemRecorderException;
import com.quariren.android.features.mystory.create.storage.RecorderStorageHelper;

import java.io.File;

public class CameraRecorder extends CameraListener implements CameraUtils.BitmapCallback, RecorderControls2 {

    /**
     * A null or non-positive value means the recording has no length limit; see startVideo.
     */
    private final Long maxDuration;
    private final CameraView cameraView;
    private final RecorderStateListener callback;
    private final BitmapImageProcessor imageProcessor = new BitmapImageProcessor();

    private final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

    public CameraRecorder(final @NonNull ViewGroup container, RecorderStateListener callback, Long maxDuration) {
        this(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT), callback, maxDuration);
    }

    /**
     * Replaces everything in the container with the recorder layout and registers this object as
     * the camera listener. Library callbacks therefore arrive here once start is called.
     */
    public CameraRecorder(final @NonNull ViewGroup container, final @NonNull ViewGroup.LayoutParams params, RecorderStateListener callback, Long maxDuration) {
        this.callback = callback;
        container.removeAllViews();
        final View root = LayoutInflater.from(container.getContext()).inflate(R.layout.view_story_recorder, container, false);
        container.addView(root, params);
        cameraView = root.findViewById(R.id.camera);
        cameraView.addCameraListener(this);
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
        // Disposing also cancels params, error and photo deliveries still waiting for the main
        // thread.
        disposables.dispose();
    }

    @Override
    public boolean isStarted() {
       return cameraView.isStarted();
    }

    @Override
    public void capturePicture() {
        cameraView.capturePicture();
    }

    @Override
    public void startVideo() {
        // Unless the user chose OFF, the flash is switched to TORCH before recording so the light
        // stays on for the whole clip. onVideoTaken turns it back to ON.
        setFlashTorch();
        try {
            // For example, maxDuration 15000 uses the limited overload, while null or 0 records
            // until stopVideo.
            if (maxDuration != null && maxDuration > 0) {
                cameraView.startCapturingVideo(RecorderStorageHelper.createCaptureVideoFile(), maxDuration);
            } else {
                cameraView.startCapturingVideo(RecorderStorageHelper.createCaptureVideoFile());
            }
        } catch (Exception error) {
            // A failure to create the file or to start capturing is logged and reported as a
            // code-0 error. No exception leaves this method.
            Crashlytics.logException(error);
            notifyError(error);
        }
    }

    @Override
    public void stopVideo() {
        cameraView.stopCapturingVideo();
    }

    @Override
    public void toggleFlash() {
        final CameraOptions params = cameraView.getCameraOptions();
        // The toggle is skipped before the camera has opened (options are null) or when it offers
        // fewer than two flash modes.
        if (params == null || params.getSupportedFlash().size() < 2) {
            return;
        }

        final Flash flash = cameraView.getFlash();
        // Any mode except OFF (ON, AUTO or TORCH) turns to OFF, and OFF turns to ON.
        cameraView.set(Flash.OFF.equals(flash) ? Flash.ON : Flash.OFF);
        // The params are sent again so the controls can show the new flash state.
        notifyCameraOpened(params);
    }

    @Override
    public void toggleFacing() {
        // Switching cameras while a video is being captured is ignored.
        if (!cameraView.isCapturingVideo()) {
            cameraView.toggleFacing();
        }
    }

    @Override
    public void onCameraOpened(CameraOptions cameraOptions) {
        super.onCameraOpened(cameraOptions);
        notifyCameraOpened(cameraOptions);
    }

    @Override
    public void onCameraError(CameraException exception) {
        super.onCameraError(exception);
        notifyError(exception);
    }

    @Override
    public void onPictureTaken(byte[] image) {
        super.onPictureTaken(image);
        // The decoded Bitmap comes back through onBitmapReady, because this class is the
        // BitmapCallback.
        CameraUtils.decodeBitmap(image, this);
    }

    @Override
    public void onVideoTaken(@Nullable File file) {
        super.onVideoTaken(file);
        // This undoes the TORCH set in startVideo.
        setFlashOn();
        // An absent or invalid file falls back to a still picture, so the user still gets a
        // result.
        if (file == null || !RecorderStorageHelper.isValidVideo(cameraView.getContext(), file)) {
            // No valid video file was captured
            capturePicture();
        } else {
            // The delivery is posted to the view's thread before the listener is told.
            cameraView.post(() -> notifyVideoSaved(file));
        }
    }

    private void notifyVideoSaved(@NonNull File file) {
        // A saved video is reported with code 3, and photo results use code 1.
        callback.onRecordFinished(3, file, null);
    }

    @Override
    public void onBitmapReady(@NonNull Bitmap bitmap) {
        // Processing runs on the io scheduler and its result arrives on the main thread. There it
        // goes on to the save step, and a failure in either step is reported with code 1.
        disposables.add(imageProcessor.process(bitmap)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::saveBitmap, this::notifyPhotoError));
    }

    private void saveBitmap(@NonNull Bitmap optimized) {
        disposables.add(RecorderStorageHelper.saveCapturedBitmapAsync(optimized)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::notifyPhotoSaved, this::notifyPhotoError));
    }

    private void notifyPhotoSaved(@NonNull File file) throws Exception {
        callback.onRecordFinished(1, file, null);
    }

    private void notifyPhotoError(Throwable error) throws Exception {
        // A photo failure is reported with a null file and the wrapped error.
        callback.onRecordFinished(1, null, new StoryItemRecorderException(error));
    }

    private void setFlashOn() {
        // A flash the user turned OFF is left alone. Otherwise ON is set only if the camera
        // supports it.
        if (Flash.OFF.equals(cameraView.getFlash())) {
            return;
        }
        final CameraOptions params = cameraView.getCameraOptions();
        if (params != null && params.getSupportedFlash().contains(Flash.ON)) {
            cameraView.set(Flash.ON);
            notifyCameraOpened(params);
        }
    }

    private void setFlashTorch() {
        if (Flash.OFF.equals(cameraView.getFlash())) {
            return;
        }
        final CameraOptions params = cameraView.getCameraOptions();
        if (params != null && params.getSupportedFlash().contains(Flash.TORCH)) {
            cameraView.set(Flash.TORCH);
            notifyCameraOpened(params);
        }
    }

    private void notifyCameraOpened(@NonNull CameraOptions params) {
        // Completable.complete observed on the main thread moves sendParams onto the main thread
        // even when the caller is on a camera thread. The disposable lets destroy cancel it.
        disposables.add(io.reactivex.Completable.complete()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe((io.reactivex.functions.Action) () -> sendParams(params)));
    }

    private void sendParams(CameraOptions params) throws Exception {
        callback.onParamsReady(CameraParamsMapper.createParams(cameraView, params));
    }

    private void notifyError(@Nullable Throwable error) {
        disposables.add(io.reactivex.Completable.complete()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe((io.reactivex.functions.Action) () -> notifyVideoError(error)));
    }

    private void notifyVideoError(Throwable error) throws Exception {
        // Errors from startVideo and camera callbacks use code 0 with a null file.
        callback.onRecordFinished(0, null, new StoryItemRecorderException(error));
    }

}
