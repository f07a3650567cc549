/*
 * Connects recorder UI controls to a camera recorder. It builds a CameraRecorder with itself as
 * the state listener and passes each control call and capture gesture straight to that recorder.
 * It then sorts the recorder's results into the listener given at construction: camera params, a
 * wrapped error, or a saved video or image file.
 */
package com.quariren.android.features.mystory.create.recorder.controller;

import android.view.ViewGroup;

import com.quariren.android.features.mystory.create.recorder.camera.CameraRecorder;
import com.quariren.android.features.mystory.create.recorder.entities.StoryItemRecorderParams;
import com.quariren.android.features.mystory.create.recorder.exceptions.StoryItemRecorderException;

import java.io.File;

public class RecorderEventRelay implements RecorderControls, RecorderStateListener {
    private final Recorder recorder;
    private final RecorderResultListener callback;

    public RecorderEventRelay(ViewGroup container, RecorderResultListener callback,
                              Long maxDuration) {
        // Passing this as the listener routes onRecordFinished and onParamsReady back through this
        // relay.
        this.recorder = new CameraRecorder(container, RecorderEventRelay.this, maxDuration);
        this.callback = callback;
    }

    @Override
    public void start() {
        recorder.start();
    }

    @Override
    public void stop() {
        recorder.stop();
    }

    @Override
    public void cancel() {
        recorder.cancel();
    }

    @Override
    public void pause() {
        recorder.pause();
    }

    @Override
    public void resume() {
        recorder.resume();
    }

    @Override
    public void finish() {
        recorder.finish();
    }

    @Override
    public boolean isRecording() {
        return recorder.isRecording();
    }

    @Override
    public void release() {
        recorder.release();
    }

    @Override
    public void reset() {
        recorder.reset();
    }

    @Override
    public void onCaptureStarted() {
        // A capture gesture that begins starts video, ending it stops video, and a plain click
        // takes a picture.
        recorder.startVideo();
    }

    @Override
    public void onCaptureEnded() {
        recorder.stopVideo();
    }

    @Override
    public void onCaptureClicked() {
        recorder.capturePicture();
    }

    @Override
    public void onFlashClicked() {
        recorder.toggleFlash();
    }

    @Override
    public void onCameraSwitchClicked() {
        recorder.toggleFacing();
    }

    @Override
    public void onParamsReady(StoryItemRecorderParams params) {
        callback.onParamsReady(params);
    }

    @Override
    public void onRecordFinished(int mediaType, File mediaFile, Exception exception) {
        // The checks run in order: an exception wins even if a file exists, then a null file
        // becomes an error wrapping a NullPointerException, then type 3 goes to video and type 1
        // to image. Any other type with a file gets no callback.
        if (null != exception) {
            callback.onError(new StoryItemRecorderException(exception, mediaType));
        } else if (null == mediaFile) {
            callback.onError(new StoryItemRecorderException(new NullPointerException("File is null"), mediaType));
        } else if (3 == mediaType) {
            callback.onVideoSaved(mediaFile);
        } else if (1 == mediaType) {
            callback.onImageSaved(mediaFile);
        }
    }
}
