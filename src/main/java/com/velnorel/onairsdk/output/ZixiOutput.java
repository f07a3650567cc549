/*
 * Sink for an encoded stream: open it with settings, push video frames with pts and dts and audio
 * frames with pts, report new parameter sets, query link status per interface, then close it.
 */
package com.velnorel.onairsdk.output;

/**
 * Destination of the encoded stream.
 */
public interface ZixiOutput {
    boolean open(Object settings);

    void close();

    void videoFrame(byte[] data, int len, long pts, long dts);

    void audioFrame(byte[] data, int len, long pts);

    void videoHeadersChanged(byte[] vps, byte[] sps, byte[] pps);

    int updateLocalNics(String[] nics);

    int checkStatus(long[] rawStats, byte[] addr);

    int nicsCount();

    int checkBondStatus(int idx, long[] rawStats, byte[] addr);
}
