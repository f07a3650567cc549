/*
 * Lets a camera implement Recorder by supplying only start, stop, destroy, isStarted and the
 * capture and toggle calls. The default methods route every lifetime call onto those.
 */
package com.quariren.android.features.mystory.create.recorder.controller;

/**
 * The camera's own operations; the relay's lifetime calls map onto them: release opens the
 * camera, reset and pause close it, finish destroys it, cancel ends a running video.
 */
public interface RecorderControls2 extends Recorder {
    void destroy();

    boolean isStarted();

    @Override
    default void release() {
        start();
    }

    @Override
    default void reset() {
        stop();
    }

    @Override
    default void finish() {
        destroy();
    }

    @Override
    default boolean isRecording() {
        return isStarted();
    }

    @Override
    default void pause() {
        stop();
    }

    @Override
    default void resume() {
        start();
    }

    @Override
    default void cancel() {
        stopVideo();
    }
}
