/*
 * Encodes PCM audio to AAC with a MediaCodec on the encoder thread that EncoderBase runs.
 * onInitializeEncoder creates and configures the codec during thread startup, handleStartEncoder
 * starts it and tells the listener, and each queued frame message makes handleBuffer feed one PCM
 * buffer and drain every ready output. Each output packet gets a 7-byte ADTS header before it goes
 * to the listener. handleStopEncoder stops and releases the codec on the same thread.
 */
package com.velnorel.onairsdk.encoders;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;

import com.velnorel.onairsdk.events.ZixiLogEvents;
import com.velnorel.onairsdk.settings.AudioSettings;

import java.nio.ByteBuffer;

/**
 * Audio encoder Android 4.3+
 * 
 */
public class AudioEncoderV18 extends AudioEncoderBase {

    /**
     * Constructor
     *
     * @param events                Event handling callback
     * @param settings              Audio encoding settings
     * @param logger                Events handling callback for logging
     */
    public AudioEncoderV18(AudioEncoderEvents events, AudioSettings settings, ZixiLogEvents logger) {
        // The base constructor starts the thread and blocks until onInitializeEncoder has run, so
        // the codec is configured, or known to have failed, when this returns.
        super(settings, events, TAG, logger);
    }
    /**
     * @see AudioEncoderBase
     */
    @Override
    protected boolean onInitializeEncoder() {
        logMessage(Log.INFO, "Initialize - "+
            mAudioSettings.sampleRate + " [hz] " + 
            mAudioSettings.channels + " channels @ "+
            mAudioSettings.bitrate );

        MediaFormat format = MediaFormat.createAudioFormat(MIME_TYPE, mAudioSettings.sampleRate, mAudioSettings.channels);
        format.setInteger(MediaFormat.KEY_BIT_RATE, mAudioSettings.bitrate);

        boolean initialized = true;
        String  encoderName = getEncoderNameIntern();

        // On any exception a partly created codec is released and false is returned, which makes
        // run() quit the looper and set the failure flag that ends start()'s wait.
        try {
            mTotalRaw     = 0;
            mEncoder = MediaCodec.createByCodecName(encoderName);
            mEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        } catch (Exception e) {
            logMessage(Log.ERROR, "Failed to initialize encoder!!! [" + e.getMessage()+"]");
            if (mEncoder != null) {
                mEncoder.release();
                mEncoder = null;
            }
            initialized = false;
        }

        return initialized;
    }
    /**
     * @see AudioEncoderBase
     */
    protected void handleBuffer() {
        // frame() enqueues one buffer and posts one message per call, so each message takes
        // exactly one queued buffer.
        AudioBuffer buffer = mWorkQueue.poll();
        byte[] aacBuffer = null;

        try {
            ByteBuffer[] inputBuffers  = mEncoder.getInputBuffers();
            ByteBuffer[] outputBuffers = mEncoder.getOutputBuffers();

            // A timeout of -1 waits indefinitely for a free input buffer, blocking the encoder
            // thread until the codec has room.
            int inputBufIndex = mEncoder.dequeueInputBuffer(-1);

            if (inputBufIndex >= 0) {
                try {
                    ByteBuffer inputBuffer = inputBuffers[inputBufIndex];
                    inputBuffer.put(buffer.buffer, 0, buffer.length);
                    mTotalRaw += buffer.length;
                    mEncoder.queueInputBuffer(inputBufIndex, 0, buffer.length, buffer.pts, 0);
                } catch (IndexOutOfBoundsException e) {
                    // TODO: handle failure to put data
                }
            }

            // A timeout of 0 never waits; outputs that are not ready yet are drained on a later
            // handleBuffer call.
            int outputBufIndex = mEncoder.dequeueOutputBuffer(mBufferInfo, 0);

            while (outputBufIndex >= 0) {
                // The flags are compared with ==, so this matches only when the config bit is the
                // only flag set; such a buffer is copied and released without being passed on.
                if (mBufferInfo.flags == MediaCodec.BUFFER_FLAG_CODEC_CONFIG) {
                    // configuration buffer information, we have it from MediaFormat
                    aacBuffer = new byte[mBufferInfo.size];
                    ByteBuffer outBuffer = outputBuffers[outputBufIndex];
                    outBuffer.get(aacBuffer);
                    mEncoder.releaseOutputBuffer(outputBufIndex, false);
                    outputBufIndex = mEncoder.dequeueOutputBuffer(mBufferInfo, 0);
                    continue;
                }

                ByteBuffer outBuffer = outputBuffers[outputBufIndex];

                // extend by 7 to allow space for ADTS header
                aacBuffer = new byte[mBufferInfo.size + 7];

                // put data into space of ADTS header
                outBuffer.get(aacBuffer, 7, mBufferInfo.size);

                // prepend ADTS header
                addAdtsHeader(aacBuffer, mAudioSettings.channels, mAudioSettings.sampleRate);

                // pass coded buffer on
                mTotalRaw++;

                // The first output only records the time; later, once more than 1000 ms have
                // passed, mTotalRaw is copied to mLastRaw.
                if (mLastCheck == 0) {
                    mLastCheck = System.currentTimeMillis();
                } else {
                    long current = System.currentTimeMillis();
                    if (current - mLastCheck > 1000) {
                        mLastCheck = current;
                        mLastRaw   = mTotalRaw;
                    }
                }

                // notify client
                if (mEventsHandler != null && mEventsHandler.get() != null) {
                    mEventsHandler.get().onAudioEncoded(aacBuffer, aacBuffer.length, mBufferInfo.presentationTimeUs);
                }

                // The listener receives the aacBuffer copy, so the codec's output buffer can be
                // returned here.
                mEncoder.releaseOutputBuffer(outputBufIndex, false);
                outputBufIndex = mEncoder.dequeueOutputBuffer(mBufferInfo, 0);
            }

            // The loop ends on any negative index; after a buffers-changed result the next
            // handleBuffer fetches fresh arrays at its start.
            if (outputBufIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                // output buffers are invalid, new one will be available at next loop iteration
            } else if (outputBufIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                MediaFormat format = mEncoder.getOutputFormat();
            }
        } catch (Throwable t) {
            // Any Throwable is printed and swallowed so the looper keeps handling later messages.
            t.printStackTrace();
        }
    }
    /**
     * @see AudioEncoderBase
     */
    @Override
    protected void handleStopEncoder() {
        logMessage(Log.INFO, "handleStopEncoder");
        // Runs on the encoder thread in response to the stop message; afterwards the handler quits
        // the looper and run() signals mStartLock, releasing onStopEncoder's wait.
        mEncoder.stop();
        mEncoder.release();
        logMessage(Log.INFO, "handleStopEncoder - done");
    }
    /**
     * @see AudioEncoderBase
     */
    @Override
    protected void handleStartEncoder() {
        logMessage(Log.INFO, "handleStartEncoder");
        // The listener is notified only after the codec has started, on the encoder thread.
        mEncoder.start();
        logMessage(Log.DEBUG, "handleStartEncoder - broadcasting event");
        if (mEventsHandler != null && mEventsHandler.get() != null) {
            mEventsHandler.get().onAudioEncoderInitialized();
        }

        logMessage(Log.INFO, "handleStartEncoder - done");
    }

    // encoding stats
    private long mTotalRaw     = 0;
    private long mTotalEncoded = 0;
    private long mLastCheck    = 0;
    private long mLastRaw      = 0;

    /// encoder name
    private static final String TAG = "AAC-V18 encoder";
}
