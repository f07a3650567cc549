/*
 * Unit of work pushed to a decoder, in one of three immutable kinds picked by the static
 * factories: a configuration carrying audio or video init params, a data packet holding its own
 * copy of the payload with timestamps, or an end-of-stream marker. The final flags let a consumer
 * tell the kinds apart without looking at data.
 */
package com.velnorel.playersdk.decodersv2;

import java.nio.ByteBuffer;

public class DecoderInputBuffer {
    public ByteBuffer data;
    public long pts, dts;
    public int len;
    /**
     * Only configuration buffers set configure, and videoInfo then tells whether configuration
     * holds video or audio params.
     */
    public final boolean configure, endOfStream, videoInfo;
    public final Object configuration;

    private DecoderInputBuffer(DecoderV2.AudioDecoderInitParams config) {
        endOfStream = false;
        configure = true;
        configuration = config;
        videoInfo = false;
    }

    private DecoderInputBuffer(DecoderV2.VideoDecoderInitParams config) {
        endOfStream = false;
        configure = true;
        configuration = config;
        videoInfo = true;
    }

    private DecoderInputBuffer(byte[] bytes, int len, long pts, long dts) {
        // Copies the first len bytes into a fresh buffer and rewinds it, so the caller may reuse
        // its array; a len larger than the array throws.
        data = ByteBuffer.allocate(len);
        data.put(bytes, 0, len);
        data.position(0);
        this.pts = pts;
        this.dts = dts;
        this.len = len;
        configure = false;
        endOfStream = false;
        configuration = null;
        videoInfo = false;
    }

    private DecoderInputBuffer() {
        data = null;
        len = 0;
        // End of stream carries no payload, and both timestamps are -1.
        dts = pts = -1;
        configure = false;
        endOfStream = true;
        configuration = null;
        videoInfo = false;
    }

    public static DecoderInputBuffer create(DecoderV2.AudioDecoderInitParams params) {
        return new DecoderInputBuffer(params);
    }

    public static DecoderInputBuffer create(DecoderV2.VideoDecoderInitParams params) {
        return new DecoderInputBuffer(params);
    }

    public static DecoderInputBuffer endOfStream() {
        return new DecoderInputBuffer();
    }

    public static DecoderInputBuffer create(byte[] data, int len, long pts) {
        // Without a decode timestamp, dts is stored as -1.
        return create(data, len, pts, -1);
    }

    public static DecoderInputBuffer create(byte[] data, int len, long pts, long dts) {
        return new DecoderInputBuffer(data, len, pts, dts);
    }
}
