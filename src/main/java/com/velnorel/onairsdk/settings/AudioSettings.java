/*
 * Audio stream parameters defaulting to 44100 Hz mono at 64000 bps, plus a process-wide flag that
 * setHaveOpus() turns on.
 */
package com.velnorel.onairsdk.settings;

/**
 * Audio Streaming Settings class
 */
public class AudioSettings {
    private static boolean HAVE_OPUS;

    public static void setHaveOpus() {
        HAVE_OPUS = true;
    }

    public int sampleRate = 44100;
    public int channels = 1;
    public int bitrate = 64000;
}
