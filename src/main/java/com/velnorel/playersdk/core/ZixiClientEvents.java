/*
 * Callbacks from the network client: source and connection state, each received video and audio
 * frame with its timestamps, codec parameters with their lengths, and bitrate changes.
 */
package com.velnorel.playersdk.core;

/**
 * Events of the Zixi network core (see ZixiClient, which stands in for the native core).
 */
public interface ZixiClientEvents {
    void onSourceConnected();

    void onSourceDisconnected();

    void onConnectionLost();

    void onConnectionRestored();

    void onVideoFrame(byte[] data, int len, long pts, long dts);

    void onAudioFrame(byte[] data, int len, long pts);

    void onVideoInfo(int codecId, byte[] vps, int vps_len, byte[] sps, int sps_len, byte[] pps, int pps_len,
                     int width, int height, float fps);

    void onAudioInfo(int codecId, int aot, int channelConfig, int sri, int sampleRate);

    void onStreamBitrateChanged(int currentBitrate, int[] availableBitrates);
}
