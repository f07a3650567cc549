/*
 * Listener for a player's lifecycle: connecting, connection and source state, playback start,
 * reconnection, and changes of aspect ratio, bitrate and video or audio format.
 */
package com.velnorel.playersdk;

public interface ZixiPlayerEvents {
    void onConnecting();

    void onReconnecting();

    void onConnected(String info);

    void onPlaybackStarted();

    void onDisconnected();

    void onFailedToConnect(String reason, int reasonCode);

    void onSourceConnected();

    void onSourceDisconnected();

    void onReconnected();

    void onStreamAspectRatioChanged(float aspectRatio);

    void onStreamBitrateChanged(int desiredBitrate, int[] availableBitrates, int availableBitratesCount);

    void onVideoFormatChanged(String videoFormat, int width, int height);

    void onAudioFormatChanged(String audioFormat, int audioSamplingRate, int audioBitrate);
}
