/*
 * Holds one immutable snapshot of a playback session's network, queue and decoder counters.
 * Callers build it only through the two static create methods, which forward to a private
 * constructor. The shorter factory covers a video-only session by giving every audio field null or
 * zero. All fields are public and final, so each update needs a new snapshot.
 */
package com.velnorel.playersdk;

import com.velnorel.playersdk.decodersv2.DecoderV2;

public class ZixiPlayerSessionStatistics {

    /**
     * The long counters are copied straight from the factory arguments, with no unit conversion in
     * this class.
     */
    public final long rtt;
    public final long jitter;
    public final long droppedPackets;
    public final long unrecoveredPackets;
    public final long networkBitrate;
    /**
     * Filled from the switchPipelineCounter argument; it is the only field whose name differs from
     * its parameter.
     */
    public final long streamBitratesSwitch;

    public final int videoQueueSize;
    public final int audioQueueSize;
    public final int audioPlaybackQueueSize;
    public final int audioPlaybackQueueSizeMax;
    public final int audioPlaybackQueueSizeMin;

    public final float audioPlayrateFactor;

    /**
     * Both decoder counter objects are stored as passed. audioDecoderSession is null when the
     * video-only factory is used.
     */
    public final DecoderV2.DecoderSessionCounters audioDecoderSession;
    public final DecoderV2.DecoderSessionCounters videoDecoderSession;

    /**
     * Passes null for the audio decoder and 0 for audioQueueSize, the three audio playback queue
     * sizes and audioPlayrateFactor. Readers cannot tell these zeros apart from measured zeros.
     */
    static public ZixiPlayerSessionStatistics create(DecoderV2.DecoderSessionCounters videoDecoderSession,
            int videoQueueSize,  long networkBitrate,  long unrecoveredPackets, 
            long droppedPackets, long switchPipelineCounter,  long jitter,
            long rtt) {
        return create(null, videoDecoderSession, 0, videoQueueSize,
                0, 0, 0,  networkBitrate, unrecoveredPackets,
                droppedPackets, switchPipelineCounter,  0, jitter,
                rtt);
    }

    static public ZixiPlayerSessionStatistics create(DecoderV2.DecoderSessionCounters audioDecoderSession,
            DecoderV2.DecoderSessionCounters videoDecoderSession,
            int audioQueueSize, int videoQueueSize,
            int audioPlaybackQueueSize, int audioPlaybackQueueSizeMin,
            int audioPlaybackQueueSizeMax,  long networkBitrate,
            long unrecoveredPackets, long droppedPackets, long switchPipelineCounter, 
            float audioPlayrateFactor, long jitter, long rtt) {
        // This factory takes audioQueueSize before videoQueueSize, but the constructor takes video
        // first, so the two are passed in swapped order here to reach the right fields. Keep both
        // orders matched when adding parameters.
        return new ZixiPlayerSessionStatistics(audioDecoderSession,
                videoDecoderSession, videoQueueSize, audioQueueSize, audioPlaybackQueueSize,
                audioPlaybackQueueSizeMin, audioPlaybackQueueSizeMax, networkBitrate, 
                unrecoveredPackets, droppedPackets, switchPipelineCounter, 
                audioPlayrateFactor, jitter, rtt);
    }

    /**
     * The minimum playback queue size comes before the maximum in this parameter list, and each
     * argument is assigned to its field unchanged.
     */
    private ZixiPlayerSessionStatistics(DecoderV2.DecoderSessionCounters audioDecoderSession,
            DecoderV2.DecoderSessionCounters videoDecoderSession,
            int videoQueueSize, int audioQueueSize,
            int audioPlaybackQueueSize, int audioPlaybackQueueSizeMin,
            int audioPlaybackQueueSizeMax,  long networkBitrate,
            long unrecoveredPackets, long droppedPackets, long switchPipelineCounter, 
            float audioPlayrateFactor,   long jitter,  long rtt) {
        this.videoDecoderSession = videoDecoderSession;
        this.audioDecoderSession = audioDecoderSession;
        this.videoQueueSize = videoQueueSize;
        this.audioQueueSize = audioQueueSize;
        this.audioPlaybackQueueSize = audioPlaybackQueueSize;
        this.networkBitrate = networkBitrate;
        this.unrecoveredPackets = unrecoveredPackets;
        this.streamBitratesSwitch = switchPipelineCounter;
        this.audioPlayrateFactor = audioPlayrateFactor;
        this.droppedPackets = droppedPackets;
        this.audioPlaybackQueueSizeMax = audioPlaybackQueueSizeMax;
        this.audioPlaybackQueueSizeMin = audioPlaybackQueueSizeMin;
        this.jitter = jitter;
     	this.rtt = rtt;
    }
}
