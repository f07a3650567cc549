/*
 * Player controls: connect with URL, credentials, decryption key and latency; set or tear down the
 * output surface; read bitrate, statistics and pts; then disconnect and release.
 */
package com.velnorel.playersdk;

public interface ZixiPlayer {
    boolean autoReconnect();

    void setAutoReconnect(boolean autoReconnect);

    int currentBitrate();

    void setCurrentBitrate(int bitrate);

    void setSurface(Object surface);

    void surfaceTeardown();

    void connect(String url, String username, String password, String decKey, int latency);

    boolean connected();

    ZixiPlayerSessionStatistics getSessionInfo();

    void setLogCallback(ZixiLogEvents logHandler);

    boolean setDisplayMode(int mode);

    long getCurrentPTS90Khz();

    void disconnect();

    void release();

    int[] availableBitrates();

    String version();
}
