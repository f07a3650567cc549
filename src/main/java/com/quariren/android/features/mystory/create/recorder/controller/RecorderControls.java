/*
 * Repeats the lifetime calls of Recorder but replaces its capture operations with button events: a
 * tap, the start and end of a hold, and the flash and camera switch buttons. What each event does
 * is left to the implementer.
 */
package com.quariren.android.features.mystory.create.recorder.controller;

/**
 * What the story item screen and its capture buttons ask of the recorder. The screen drives the
 * camera's lifetime (release on resume, reset on pause, finish on destroy); the buttons report
 * taps, holds and toggles.
 */
public interface RecorderControls {
    void start();

    void stop();

    void cancel();

    void pause();

    void resume();

    void finish();

    boolean isRecording();

    void release();

    void reset();

    void onCaptureStarted();

    void onCaptureEnded();

    void onCaptureClicked();

    void onFlashClicked();

    void onCameraSwitchClicked();
}
