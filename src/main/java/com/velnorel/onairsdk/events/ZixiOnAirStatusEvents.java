package com.velnorel.onairsdk.events;

public interface ZixiOnAirStatusEvents {
    void zixiOnAirSdkInitialized();

    void zixiOnAirWillStart();

    void zixiOnAirDidStart();

    void zixiOnAirFailedToStart(int statusCode);

    void zixiOnAirDidFinish(int statusCode);

    void zixiOnAirStatistics(Object zixiStatistics);

    void zixiOnAirCaptureInfo(int width, int height, float fps);

    void zixiOnAirVideoEncoderBitrateSet(int bitrate, int previousBitrate);

    void zixiOnAirFileFinalized(long size);

    void zixiFileTransferComplete(long size);

    void zixiOnAirReconnected();

    void zixiOnAirConnectivityLost();
}
