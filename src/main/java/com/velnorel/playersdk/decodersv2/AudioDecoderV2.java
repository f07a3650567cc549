/*
 * Audio specialization of the shared Android decoder: it holds the audio event listener, hands
 * each decoded buffer straight to it, and reports the sample rate and channel count whenever the
 * codec's output format changes. Audio frames are never timed against the stream clock here,
 * because every frame gets the same render verdict.
 */
package com.velnorel.playersdk.decodersv2;

import android.media.MediaFormat;

import com.velnorel.playersdk.ZixiLogEvents;

import java.nio.ByteBuffer;

public class AudioDecoderV2 extends AndroidDecoderV2 {
    private AudioDecoderEvents events;

    public AudioDecoderV2(AudioDecoderEvents events, ZixiLogEvents logEvents, StreamClock clock) {
        super(clock, logEvents);
        this.events = events;
    }

    @Override
    protected DecoderEvents getEventsHandler() {
        return events;
    }


    /**
     * Forwards the decoded buffer and its metadata unchanged, so the listener decides what to do
     * with the samples.
     */
    @Override
    protected void onFrameDecoded(ByteBuffer buffer, long presentationTimestampUs, int flags, int bytes) {
        events.onAudioDecoderFrameReady(buffer, presentationTimestampUs, flags,  bytes);
    }

    @Override
    protected void handleOutputFormatChange(MediaFormat fmt) {
        int channelCount = fmt.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        int sampleRate = fmt.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        events.onAudioOutputFormatChanged(getMimeType(), channelCount, sampleRate);
    }

    @Override
    protected String getDecoderTypeName() {
        return "AudioDecoder";
    }

    @Override
    protected void onDecoderStarted() {

    }

    /**
     * Returns DROP_FRAME_AND_EMIT for every frame and ignores both timestamps.
     */
    @Override
    protected int shouldRender(long framePtsUs, long clockPtsUs) {
        return DecoderV2.DROP_FRAME_AND_EMIT;
    }


    public interface AudioDecoderEvents extends AndroidDecoderV2.DecoderEvents {
        void onAudioDecoderFrameReady(ByteBuffer buffer, long presentationTimestampUs, int flags, int bytes);
        void onAudioOutputFormatChanged(String mimeType, int channelCount, int sampleRate);
    }
}
