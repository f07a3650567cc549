/*
 * Contract for a decoder: lifecycle calls, a push queue for input buffers, and per-session
 * counters. The constants give the render verdicts that frame timing returns and the codec type
 * ids. The nested classes carry the init params placed inside configuration buffers and the
 * counters a decoder updates as frames are decoded, presented or dropped.
 */
package com.velnorel.playersdk.decodersv2;

import com.velnorel.playersdk.util.FpsMeter;
import com.velnorel.playersdk.util.OutputSurfaceHolder;

public interface DecoderV2 {
    /**
     * Render verdicts: VideoDecoderV2 returns the first three from its timing check, and
     * AudioDecoderV2 always returns DROP_FRAME_AND_EMIT.
     */
    int DROP_FRAME = 0;
    int PRESNET_FRAME = 1;
    int WAIT_FRAME = 2;
    int DROP_FRAME_AND_EMIT = 3;

    int DECODER_TYPE_H264 = 0;
    int DECODER_TYPE_H265 = 1;
    int DECODER_TYPE_MPEG2 = 2;
    int DECODER_TYPE_UNKNOWN = -1;

    boolean initialize();
    boolean terminate();
    boolean initialized();
    String mimeType();
    void push(DecoderInputBuffer buff);
    int getQueueSize();
    DecoderSessionCounters sessionCounters();
    void stop();



    class AudioDecoderInitParams {
        public int codecId;
        public byte[] aacInitData;
        public int audioObjectType;
        public int sampleRateIndex;
        public int channelConfig;
        public int sampleRate;
    }
    class VideoDecoderInitParams {
        public int codecId;
        public int pid;
        public byte [] sps, pps, vps;
        public int width, height;
        public float fps;
        public OutputSurfaceHolder surface;
    }



    final class DecoderSessionCounters {
        public long packetConsumed;
        public long bytesConsumed;
        public long framesDecoded;
        public long framesDropped;
        public long framesPresented;
        public long resets;
        public int currentQueueSize;
        public FpsMeter presentedFps;
        public FpsMeter decodedFps;

        /**
         * Snapshot copy of the plain counts only; the two meters stay null, so toString on a copy
         * prints the count form, and currentQueueSize is not carried over.
         */
        public DecoderSessionCounters(final DecoderSessionCounters o) {
            this.packetConsumed = o.packetConsumed;
            this.bytesConsumed = o.bytesConsumed;
            this.framesDecoded = o.framesDecoded;
            this.framesDropped = o.framesDropped;
            this.framesPresented = o.framesPresented;
            this.resets = o.resets;
        }

        public DecoderSessionCounters() {
            this.decodedFps = new FpsMeter();
            this.presentedFps = new FpsMeter();
            reset();
        }

        /**
         * Zeroes every count and restarts both meters; currentQueueSize is left as it was.
         */
        public void reset() {
            this.decodedFps.reset();
            this.presentedFps.reset();
            this.packetConsumed = 0;
            this.bytesConsumed = 0;
            this.framesDecoded = 0;
            this.framesPresented = 0;
            this.framesDropped = 0;
            this.resets = 0;
        }

        @Override
        public String toString() {
            // With meters present it prints both rates and the drop share as a percentage of
            // decoded frames, for example 5 dropped of 200 decoded gives 2.50.
            return decodedFps != null && presentedFps != null ?
                    String.format("%.02f decoded %.02f presented, %.02f dropped", decodedFps.fps(), presentedFps.fps(), ((float) framesDropped / framesDecoded) * 100) :
                    String.format("Decoded %d  Presented %d Dropped %d", framesDecoded, framesPresented, framesDropped);
        }

        public void presented() {
            this.framesPresented++;
            this.presentedFps.frame();
        }

        public void dropped() {
            this.framesDropped++;
        }

        public void decoded() { this.framesDecoded++; this.decodedFps.frame(); }

        /**
         * Adds another session's counts into this one; meters and queue size are not combined, so
         * the rates keep reflecting only this instance.
         */
        public void merge(final DecoderSessionCounters o) {
            this.packetConsumed += o.packetConsumed;
            this.bytesConsumed += o.bytesConsumed;
            this.framesDecoded += o.framesDecoded;
            this.framesDropped += o.framesDropped;
            this.framesPresented += o.framesPresented;
            this.resets += o.resets;
        }

        public void decoderReset() {
            resets++;
        }
    }
}
