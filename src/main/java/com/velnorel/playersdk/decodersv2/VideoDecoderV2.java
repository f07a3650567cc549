/*
 * Video specialization of the shared Android decoder that decides, frame by frame, whether to
 * present, wait for or drop a decoded frame. Timing is anchored on the first frame after each
 * start and is compared either against a supplied clock value or against elapsed wall time.
 * onDecoderStarted clears that anchor and the first-frame flag, so a restart re-anchors and
 * announces its first frame again. Format changes and the first decoded frame are reported through
 * the events listener.
 */
package com.velnorel.playersdk.decodersv2;

import android.media.MediaFormat;
import android.util.Log;

import com.velnorel.playersdk.ZixiLogEvents;

import java.nio.ByteBuffer;

public class VideoDecoderV2 extends AndroidDecoderV2 {

    /**
     * Wall-clock time and pts of the first frame after a start; -1 means not yet anchored.
     */
    private long renderStartPts = -1;
    private long renderStartTs = -1;
    private long lastCheckTs = -1;
    /**
     * Counts frames given a present or drop verdict in clock mode since the last periodic log
     * line.
     */
    private long fpsMeter = 0;
    private long lastGottenClockTs = -1;
    private long lastGottenVideoFrameTs = -1;
    private VideoDecoderEvents eventsHandler;
    private boolean emittedFirstFrame;
    private long lastCheckPTsVal;

    public VideoDecoderV2(VideoDecoderEvents events, ZixiLogEvents logEvents, StreamClock clock) {
        super(clock, logEvents);
        this.eventsHandler = events;
        this.emittedFirstFrame = false;
    }

    public void setDisplayMode(int displayMode) {
        // display mode 1 maps to decoder mode 2, everything else to mode 1
        super.handleSetDisplayMode(displayMode == 1 ? 2 : 1);
    }

    @Override
    protected DecoderEvents getEventsHandler() {
        return eventsHandler;
    }

    @Override
    protected int shouldRender(long pts, long clockPts) {
        if(lastCheckTs == -1) {
            lastCheckTs = System.currentTimeMillis();
            lastCheckPTsVal = pts / 27L;
        }

        // The first frame after a start is presented at once and becomes the anchor for later
        // wall-time comparisons.
        if(renderStartTs == -1 || renderStartPts == -1) {
            renderStartTs = System.nanoTime();
            renderStartPts = pts;
            return DecoderV2.PRESNET_FRAME;
        }

        long renderInMicros;
        int ret = DecoderV2.WAIT_FRAME;
        if(clockPts == -1) {
            // Without a clock, lateness is elapsed wall time minus elapsed pts, with pts ticks
            // divided by 27 giving microseconds; for example, 2 s elapsed while pts advanced 1.9 s
            // gives 100000, which is presented.
            renderInMicros = ((System.nanoTime() - renderStartTs) / 1000L) - (pts - renderStartPts) / 27L; // in microsec
            if(renderInMicros > 5000000){ // 5 sec behind
                logMessage(Log.ERROR, getDecoderTypeName(), "Drop [" + renderInMicros + "]");
                ret = DecoderV2.DROP_FRAME;
            } else if(renderInMicros < -1000000000) { // 1000 sec ahead
                ret = DecoderV2.DROP_FRAME;
                logMessage(Log.ERROR, getDecoderTypeName(), "Drop [" + renderInMicros + "]");
            } else if(renderInMicros < -300) // 300 microsec ahead
                ret = DecoderV2.WAIT_FRAME;
            else
                ret = DecoderV2.PRESNET_FRAME;
        } else {
            // With a clock, lateness is the clock-to-frame gap: clockPts 2,700,000 ticks past pts
            // gives 100000 microseconds and a present, while a gap of -27,000 ticks gives -1000
            // and a wait.
            renderInMicros = (clockPts - pts) / 27L; // in microsec
            if(renderInMicros > 25000000){ // 25 sec behind
                fpsMeter++;
                ret = DecoderV2.DROP_FRAME;
            } else if(renderInMicros < -1000000000) { // 1000 sec ahead
                fpsMeter++;
                ret = DecoderV2.DROP_FRAME;
            } else if(renderInMicros < -300) // 300 microsec ahead
                ret = DecoderV2.WAIT_FRAME;
            else {
                fpsMeter++;
                ret = DecoderV2.PRESNET_FRAME;
            }

            lastGottenClockTs = clockPts;
            lastGottenVideoFrameTs = pts;
        }
        // Roughly every 10 s, logs the last verdict and the counter divided by 10 as an
        // approximate per-second rate, then restarts the count.
        if(System.currentTimeMillis() - lastCheckTs > 10000) {
            lastCheckTs = System.currentTimeMillis();
            logMessage(Log.ERROR, getDecoderTypeName(), "Render [" + renderInMicros + "] -> " + ret + " dpts " + ((pts - lastCheckPTsVal) ) + " ~ " + String.format("%.02f", (float)fpsMeter / 10f));
            fpsMeter = 0;
            lastCheckPTsVal = pts / 27L;
        }
        return ret;
    }

    @Override
    protected void onDecoderStarted() {
        this.emittedFirstFrame = false;
        this.renderStartTs = -1;
        this.renderStartPts = -1;
    }

    @Override
    protected void onFrameDecoded(ByteBuffer buffer, long presentationTimestampUs, int flags, int bytes) {
        // Only the first decoded frame after a start triggers onFirstVideoFrame.
        if(!emittedFirstFrame) {
            this.emittedFirstFrame = true;
            this.eventsHandler.onFirstVideoFrame();
        }
    }

    @Override
    protected void handleOutputFormatChange(MediaFormat fmt) {
        Integer width = fmt.getInteger(MediaFormat.KEY_WIDTH);
        Integer height = fmt.getInteger(MediaFormat.KEY_HEIGHT);
        eventsHandler.onVideoOutputFormatChanged(getMimeType(), width != null ? width : 0, height != null ? height : 0);
    }

    @Override
    protected String getDecoderTypeName() {
        return "VideoDecoder";
    }

    public interface VideoDecoderEvents extends AndroidDecoderV2.DecoderEvents {
        void onFirstVideoFrame();
        void onVideoOutputFormatChanged(String mimeType, int width, int height);
    }
}
