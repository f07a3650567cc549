package com.velnorel.onairsdk.events;

public interface ZixiOnAirRawFramesEvents {
    void onRawAudio(byte[] buffer, int size, long pts);

    void onRawVideo(byte[] yuv);
}
