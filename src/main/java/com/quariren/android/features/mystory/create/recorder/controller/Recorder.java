/*
 * Groups a recorder's lifetime calls, picture and video capture, and the flash and facing toggles;
 * RecorderControls2 maps the lifetime calls onto a camera.
 */
package com.quariren.android.features.mystory.create.recorder.controller;

/**
 * A camera recorder as RecorderEventRelay drives it.
 */
public interface Recorder {
    void start();

    void stop();

    void cancel();

    void pause();

    void resume();

    void finish();

    boolean isRecording();

    void release();

    void reset();

    void capturePicture();

    void startVideo();

    void stopVideo();

    void toggleFlash();

    void toggleFacing();
}
