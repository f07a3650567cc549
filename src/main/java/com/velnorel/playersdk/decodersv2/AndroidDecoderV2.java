/*
 * Wraps one Android MediaCodec instance, audio or video, and drives it in a polling loop without
 * blocking. initialize builds a MediaFormat from a configuration buffer, creates the codec by name
 * from DecodersList, and configures and starts it. Each doWork call then drains at most one output
 * buffer, appends the new packet to a FIFO and feeds the packet at its head to the codec. A
 * DecoderPtsEnforcer records every queued pts, and decoded frames whose pts it does not hold are
 * dropped. Subclasses choose whether to render, wait or drop through shouldRender and receive
 * frames through onFrameDecoded. An IllegalStateException tears the codec down and sets
 * forceRestart, so the next doWork rebuilds it from the saved configuration.
 */
package com.velnorel.playersdk.decodersv2;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import com.velnorel.playersdk.ZixiLogEvents;
import com.velnorel.playersdk.audio.AudioTrackWrap;
import com.velnorel.playersdk.util.C;
import com.velnorel.playersdk.util.DecoderPtsEnforcer;
import com.velnorel.playersdk.util.NalUnitUtil;
import com.velnorel.playersdk.util.OutputSurfaceHolder;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.Queue;

/**
 * Base decoder works with android decoders supporting Input/Output buffers
 */
@SuppressWarnings("deprecation")
public abstract class AndroidDecoderV2 {

    /**
     * Decisions returned by shouldRender. checkDecoderOutput acts on DROP_FRAME, PRESNET_FRAME and
     * DROP_FRAME_AND_EMIT. Any other value, such as WAIT_FRAME, leaves the output buffer held, so
     * the next call asks shouldRender again about the same frame without dequeuing a new one.
     */
    public static final int PRESNET_FRAME = 1;
    public static final int WAIT_FRAME = 2;
    public static final int DROP_FRAME = 0;
    public static final int DROP_FRAME_AND_EMIT = 3;

    /**
     * Result codes of doWork and its helpers. WORK_RESTART_DECODER is handled inside doWork and
     * turned into a forced reinitialisation on the next call.
     */
    public static final int WORK_RESULT_WAIT = 1;
    public static final int WORK_RESULT_NOW = 0;
    public static final int WORK_RESULT_NOT_INITIALIZED = 4;
    public static final int WORK_RESTART_DECODER = 2;
    public static final int WORK_RESULT_OK = 3;
    /**
     * Codec ids carried in the video init params; videoMimeFromCodecId maps them to MediaCodec
     * mime types.
     */
    private static final int ZIXI_CODEC_ID_NONE = 0;
    private static final int ZIXI_CODEC_ID_H264 = 1;
    private static final int ZIXI_CODEC_ID_MPEG2 = 2;
    private static final int ZIXI_CODEC_ID_HEVC = 3;
    /**
     * Audio codec ids; audioMimeFromCodecId maps them to mime types, and only AAC gets
     * codec-specific data in initialize.
     */
    private static final int ZIXI_AUDIO_CODEC_AAC = 0;
    private static final int ZIXI_AUDIO_CODEC_MP3 = 1;
    private static final int ZIXI_AUDIO_CODEC_AC3 = 2;
    private static final int ZIXI_AUDIO_CODEC_MP1L1 = 3;
    private static final int ZIXI_AUDIO_CODEC_MP1L2 = 4;
    private static final int ZIXI_AUDIO_CODEC_OPUS = 5;
    /**
     * Lifecycle values for state. initialize moves through INITIALIZED to STARTED, and terminate
     * ends at UNINIT whatever fails on the way.
     */
    private static final int DECODER_STATE_UNINIT = 0;
    private static final int DECODER_STATE_INITIALIZED = 1;
    private static final int DECODER_STATE_STARTED = 2;
    private static final int DECODER_STATE_STOPPED = 3;
    private static final int DECODER_STATE_TERMINATING = 4;

    /**
     * Packets waiting for a free codec input buffer, oldest first; inputQueueSize is kept in step
     * with it by hand on every add and poll.
     */
    private Queue<DecoderInputBuffer> inputQueue;
    private MediaCodec decoder;
    /**
     * Filled only below API 21, where buffers are reached through these arrays rather than by
     * index calls on the codec.
     */
    protected ByteBuffer[] decoderInputs;
    protected ByteBuffer[] decoderOutputs;
    private DecoderPtsEnforcer enforcer;
    private String decoderMime;
    private int inputQueueSize;

    private boolean forceRestart;
    private boolean codecNeedsDiscardToSpsWorkaround;

    /**
     * Reused by every dequeueOutputBuffer. While decoderOutputBufferIdx is non-negative it still
     * describes the held buffer, so nothing else may overwrite it in that time.
     */
    protected MediaCodec.BufferInfo bufferInfo;

    /**
     * -1 means no buffer is held. A non-negative output index survives across doWork calls until
     * the frame is released.
     */
    protected int decoderInputBufferIdx;
    protected int decoderOutputBufferIdx;
    private int state;
    /**
     * Last non-null configuration passed to initialize, replayed when initialize(null) is called
     * for a restart.
     */
    private DecoderInputBuffer configurationBuffer;
    /**
     * Held weakly, so logging silently stops once the listener is collected.
     */
    private WeakReference<ZixiLogEvents> logEventsWeakReference;
    /**
     * Per-session statistics, handed to the events handler on terminate and then reset for the
     * next session.
     */
    private DecoderV2.DecoderSessionCounters counters = new DecoderV2.DecoderSessionCounters();
    private StreamClock streamClock;
    private int decoderType;

    /**
     * INITIALIZED counts as working so the short window between configure and start is not
     * reported as stopped.
     */
    public boolean working(){
        return state == DECODER_STATE_STARTED || state == DECODER_STATE_INITIALIZED;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface DecoderState {
    }


    /**
     * Called from terminate after the codec is released, with the counters of the session that
     * just ended.
     */
    public interface DecoderEvents {
        void onSessionTerminated(DecoderV2.DecoderSessionCounters counters);
    }

    // Rejects encoders and decoders known to misbehave on specific devices and API levels.
    private static boolean isCodecUsableDecoder(MediaCodecInfo info, String name, String mimeType) {

        if (info.isEncoder()) {
            return false;
        }

        if (Build.VERSION.SDK_INT < 21
                && ("CIPAACDecoder".equals(name)
                || "CIPMP3Decoder".equals(name)
                || "CIPVorbisDecoder".equals(name)
                || "CIPAMRNBDecoder".equals(name)
                || "AACDecoder".equals(name)
                || "MP3Decoder".equals(name))) {
            return false;
        }

        if (Build.VERSION.SDK_INT < 18
                && "OMX.SEC.MP3.Decoder".equals(name)) {
            return false;
        }

        if (Build.VERSION.SDK_INT < 18
                && "OMX.MTK.AUDIO.DECODER.AAC".equals(name)
                && ("a70".equals(Build.DEVICE)
                || ("Xiaomi".equals(Build.MANUFACTURER) && Build.DEVICE.startsWith("HM")))) {
            return false;
        }

        if (Build.VERSION.SDK_INT == 16
                && "OMX.qcom.audio.decoder.mp3".equals(name)
                && ("dlxu".equals(Build.DEVICE)
                || "protou".equals(Build.DEVICE)
                || "ville".equals(Build.DEVICE)
                || "villeplus".equals(Build.DEVICE)
                || "villec2".equals(Build.DEVICE)
                || Build.DEVICE.startsWith("gee")
                || "C6602".equals(Build.DEVICE)
                || "C6603".equals(Build.DEVICE)
                || "C6606".equals(Build.DEVICE)
                || "C6616".equals(Build.DEVICE)
                || "L36h".equals(Build.DEVICE)
                || "SO-02E".equals(Build.DEVICE))) {
            return false;
        }

        if (Build.VERSION.SDK_INT == 16
                && "OMX.qcom.audio.decoder.aac".equals(name)
                && ("C1504".equals(Build.DEVICE)
                || "C1505".equals(Build.DEVICE)
                || "C1604".equals(Build.DEVICE)
                || "C1605".equals(Build.DEVICE))) {
            return false;
        }

        if (Build.VERSION.SDK_INT < 24
                && ("OMX.SEC.aac.dec".equals(name) || "OMX.Exynos.AAC.Decoder".equals(name))
                && Build.MANUFACTURER.equals("samsung")
                && (Build.DEVICE.startsWith("zeroflte")
                || Build.DEVICE.startsWith("zerolte")
                || Build.DEVICE.startsWith("zenlte")
                || Build.DEVICE.equals("SC-05G")
                || Build.DEVICE.equals("marinelteatt")
                || Build.DEVICE.equals("404SC")
                || Build.DEVICE.equals("SC-04G")
                || Build.DEVICE.equals("SCV31"))) {
            return false;
        }

        if (Build.VERSION.SDK_INT <= 19
                && "OMX.SEC.vp8.dec".equals(name)
                && "samsung".equals(Build.MANUFACTURER)
                && (Build.DEVICE.startsWith("d2")
                || Build.DEVICE.startsWith("serrano")
                || Build.DEVICE.startsWith("jflte")
                || Build.DEVICE.startsWith("santos")
                || Build.DEVICE.startsWith("t0"))) {
            return false;
        }

        if (Build.VERSION.SDK_INT <= 19
                && Build.DEVICE.startsWith("jflte")
                && "OMX.qcom.video.decoder.vp8".equals(name)) {
            return false;
        }

        if ("audio/eac3-joc".equals(mimeType) && "OMX.MTK.AUDIO.DECODER.DSPAC3".equals(name)) {
            return false;
        }

        return true;
    }

    private static boolean codecNeedsEosPropagationWorkaround(String codecName) {
        return Build.VERSION.SDK_INT <= 17
                && ("OMX.rk.video_decoder.avc".equals(codecName)
                || "OMX.allwinner.video.decoder.avc".equals(codecName));
    }

    private static boolean codecNeedsEosOutputExceptionWorkaround(String codecName) {
        return Build.VERSION.SDK_INT == 21 && "OMX.google.aac.decoder".equals(codecName);
    }

    /**
     * Enables the discard-to-SPS step in queueInputBuffer for this codec name below API 21.
     */
    private static boolean codecNeedsDiscardToSpsWorkaround(String codecName) {
        return Build.VERSION.SDK_INT < 21 && "OMX.MTK.VIDEO.DECODER.AVC".equals(codecName);
    }

    /**
     * Null until initialize reaches a configure step, and it keeps the previous session's value
     * after terminate.
     */
    protected String getMimeType() {
        return decoderMime;
    }

    /**
     * Tags internal messages with the subclass type name plus "_intern".
     */
    private void logMessage(int priority, String message) {
        logMessage(priority, getDecoderTypeName() + "_intern", message);
    }


    protected void logMessage(int priority, String tag, String message) {
        if (logEventsWeakReference != null && logEventsWeakReference.get() != null)
            logEventsWeakReference.get().logMessage(priority, tag, message);
    }

    protected abstract String getDecoderTypeName();

    protected abstract DecoderEvents getEventsHandler();

    /**
     * The clock may be null; checkDecoderOutput then passes -1 as stream time to shouldRender.
     */
    public AndroidDecoderV2(StreamClock clock, ZixiLogEvents logEvents) {
        streamClock = clock;

        logEventsWeakReference = new WeakReference<>(logEvents);
        inputQueue = new LinkedList<>();
        state = DECODER_STATE_UNINIT;
        inputQueueSize = 0;
        logMessage(Log.ERROR, "new decoder -> clock is " + (streamClock != null ? "OK" : "NULL") + " [dpts]");

    }

    /**
     * Counts packets accepted by doWork and not yet queued into the codec.
     */
    public int getQueueSize() {
        return inputQueueSize;
    }

    /**
     * Returns true only once the codec is configured and started. It returns false with no
     * configuration at all, with configure unset, with a lost video surface, or when no codec name
     * is found or the codec cannot be created. Exceptions from configure or start are not caught
     * here and reach the caller.
     */
    public boolean initialize(DecoderInputBuffer configurationParams) {

        // Cleared first so a restart that fails is retried only if a caller sets the flag again.
        forceRestart = false;
        // Any live codec is torn down first, which also reports and resets the counters of the
        // previous session.
        if (state != DECODER_STATE_UNINIT) {
            terminate();
        }

        // A new configuration replaces the saved one; null reuses the saved one, which is how
        // doWork restarts after an error.
        if (configurationParams != null) {
            configurationBuffer = configurationParams;
        } else if (configurationBuffer != null) {
            logMessage(Log.ERROR, "restoring decoder using last configuration");
            configurationParams = configurationBuffer;
        } else {
            logMessage(Log.ERROR, "initialize with no configuration data");
            return false;
        }

        MediaFormat format = null;
        Surface surface = null;
        String decoder = null;

        if (configurationParams.configure) {
            if (configurationParams.videoInfo) {
                DecoderV2.VideoDecoderInitParams videoDecoderParams = (DecoderV2.VideoDecoderInitParams) configurationParams.configuration;
                decoder = DecodersList.videoDecoder(videoDecoderParams.codecId);
                decoderMime = videoMimeFromCodecId(videoDecoderParams.codecId);
                format = MediaFormat.createVideoFormat(decoderMime, videoDecoderParams.width, videoDecoderParams.height);
                // The surface is held weakly by the params; video decoding cannot proceed without
                // it because output is rendered straight to the surface.
                surface = videoDecoderParams.surface != null ? videoDecoderParams.surface.get() : null;
                if (surface == null) {
                    logMessage(Log.ERROR, "failed to initialize video decoder, lost output surface");
                    return false;
                }
                // HEVC gets only the sps bytes as csd-0, H264 gets sps and pps as csd-0 and csd-1,
                // and MPEG2 gets no codec-specific data.
                if (videoDecoderParams.codecId == ZIXI_CODEC_ID_HEVC) {
                    format.setByteBuffer("csd-0", ByteBuffer.wrap(videoDecoderParams.sps));
                } else if (videoDecoderParams.codecId == ZIXI_CODEC_ID_H264) {
                    format.setByteBuffer("csd-0", ByteBuffer.wrap(videoDecoderParams.sps));
                    format.setByteBuffer("csd-1", ByteBuffer.wrap(videoDecoderParams.pps));
                }
            } else {

                DecoderV2.AudioDecoderInitParams audioDecoderParams = (DecoderV2.AudioDecoderInitParams) configurationParams.configuration;
                decoder = DecodersList.audioDecoder(audioDecoderParams.codecId);
                decoderMime = audioMimeFromCodecId(audioDecoderParams.codecId);
                format = MediaFormat.createAudioFormat(decoderMime, audioDecoderParams.sampleRate, audioDecoderParams.channelConfig);
                if (audioDecoderParams.codecId == ZIXI_AUDIO_CODEC_AAC) {
                    format.setByteBuffer("csd-0", ByteBuffer.wrap(audioDecoderParams.aacInitData));
                    // The is-adts key is set to 1 from API 21 and to 0 below it.
                    if (C.SDK_INT >= 21) {
                        format.setInteger("is-adts", 1);
                    } else {
                        format.setInteger("is-adts", 0);
                    }
                }
            }

            // A null name from DecodersList or a failed creation leaves state UNINIT and
            // this.decoder unset, so working() stays false.
            if (decoder != null) {
                try {
                    this.decoder = MediaCodec.createByCodecName(decoder);
                } catch (Exception e) {
                    return false;
                }
            } else {
                return false;
            }

            // The state is set after each step, so an exception from start leaves INITIALIZED
            // rather than STARTED.
            this.decoder.configure(format, surface, null, 0);
            state = DECODER_STATE_INITIALIZED;
            this.decoder.start();
            state = DECODER_STATE_STARTED;
            // Packets queued for the previous codec are discarded, so a restart resumes with the
            // next packet doWork receives.
            inputQueue.clear();
            inputQueueSize = 0;
            // The hook runs before bufferInfo, the enforcer and the buffer arrays for this session
            // are set up.
            onDecoderStarted();
            bufferInfo = new MediaCodec.BufferInfo();
            // A fresh enforcer per session, so pts values queued to a previous codec never match
            // output of this one.
            enforcer = new DecoderPtsEnforcer(logEventsWeakReference != null ? logEventsWeakReference.get() : null);
            codecNeedsDiscardToSpsWorkaround = codecNeedsDiscardToSpsWorkaround(decoder);
            // If the buffer arrays cannot be fetched they stay null, and haveDecoderInput and
            // haveDecoderOutput then report no I/O below API 21.
            if (Build.VERSION.SDK_INT < 21) {
                try {
                    decoderInputs = this.decoder.getInputBuffers();
                    decoderOutputs = this.decoder.getOutputBuffers();
                } catch (Exception e) {
                    logMessage(Log.ERROR, "Failed to initialize decoder buffers");
                }
            }
            // No input or output buffer is held by a freshly started codec.
            decoderOutputBufferIdx = -1;
            decoderInputBufferIdx = -1;
            return true;
        }

        return false;
    }

    /**
     * From API 21 buffers are fetched by index on demand, so input is always reachable there.
     */
    private boolean haveDecoderInput() {
        return Build.VERSION.SDK_INT >= 21 || decoderInputs != null;
    }

    private boolean haveDecoderOutput() {
        return Build.VERSION.SDK_INT >= 21 || decoderOutputs != null;
    }

    /**
     * Below API 21 the array is indexed by decoderOutputBufferIdx rather than index, so callers
     * pass that field as the index.
     */
    private ByteBuffer getDecoderOutputBuffer(int index) {
        if (Build.VERSION.SDK_INT < 21) {
            return decoderOutputs[decoderOutputBufferIdx];
        } else {
            return decoder.getOutputBuffer(index);
        }
    }

    private ByteBuffer getDecoderInputBuffer(int index) {
        if (Build.VERSION.SDK_INT < 21) {
            return decoderInputs[decoderInputBufferIdx];
        } else {
            return decoder.getInputBuffer(index);
        }
    }


    /**
     * Handles at most one output buffer per call. It returns WORK_RESULT_WAIT when nothing was
     * dequeued, WORK_RESTART_DECODER on a codec IllegalStateException, and WORK_RESULT_NOW
     * otherwise, including while a frame is still held.
     */
    private int checkDecoderOutput() {
        boolean exception = false;
        int _res = WORK_RESULT_NOW;

        if (haveDecoderOutput() && decoder != null) {

            // Only dequeue when no frame is held; the timeout of 0 makes the call return at once.
            if (decoderOutputBufferIdx < 0) {
                try {
                    decoderOutputBufferIdx = decoder.dequeueOutputBuffer(bufferInfo, 0);
                } catch (IllegalStateException e) {
                    exception = true;
                }

                if (exception) {
                    return WORK_RESTART_DECODER;
                }

                // A negative index here is either "try again later" or one of the info codes
                // handled in the switch below.
                if (decoderOutputBufferIdx < 0) {
                    _res = WORK_RESULT_WAIT;
                } else {
                    ++counters.framesDecoded;
                }
            }

            // Reached either with a newly dequeued buffer or with one held from an earlier
            // WAIT_FRAME decision.
            if (decoderOutputBufferIdx >= 0) {

                // Frames whose pts was never queued are dropped
                int shouldPresent;
                if (enforcer.has(bufferInfo.presentationTimeUs)) {
                    // Example: an output at pts 40000 that was queued through queueInputBuffer is
                    // passed to shouldRender with the clock time at offset 0, or with -1 when no
                    // clock is set.
                    long streamTimeUs = streamClock != null ? streamClock.now(0) : -1;
                    shouldPresent = shouldRender(bufferInfo.presentationTimeUs, streamTimeUs);
                } else {
                    shouldPresent = DROP_FRAME;
                }

                // The buffer goes back to the codec without rendering, and the held index is
                // cleared so the next call dequeues again.
                if (shouldPresent == DROP_FRAME) {
                    counters.dropped();
                    try {
                        decoder.releaseOutputBuffer(decoderOutputBufferIdx, false);
                    } catch (IllegalStateException e) {
                        return WORK_RESTART_DECODER;
                    }
                    decoderOutputBufferIdx = -1;
                    return WORK_RESULT_NOW;

                } else if (shouldPresent == PRESNET_FRAME) {
                    // Rendering path: the pts leaves the enforcer, the subclass is told with no
                    // data because the frame goes to the surface, and release with true renders
                    // it.
                    counters.presented();
                    enforcer.pop(bufferInfo.presentationTimeUs);
                    onFrameDecoded(null, bufferInfo.presentationTimeUs, 0, bufferInfo.size);
                    try {
                        decoder.releaseOutputBuffer(decoderOutputBufferIdx, true);
                    } catch (IllegalStateException e) {
                        return WORK_RESTART_DECODER;
                    }
                    decoderOutputBufferIdx = -1;
                } else if (shouldPresent == DROP_FRAME_AND_EMIT) {
                    // Emit path: the subclass gets the output ByteBuffer with its offset and size
                    // to copy from before the buffer is released unrendered, so it must not keep
                    // the reference afterwards.
                    enforcer.pop(bufferInfo.presentationTimeUs);
                    counters.presented();
                    try {
                        onFrameDecoded(getDecoderOutputBuffer(decoderOutputBufferIdx), bufferInfo.presentationTimeUs, bufferInfo.offset, bufferInfo.size);
                        decoder.releaseOutputBuffer(decoderOutputBufferIdx, false);
                    } catch (IllegalStateException e) {
                        return WORK_RESTART_DECODER;
                    }
                    decoderOutputBufferIdx = -1;
                }
            } else {
                // Info codes are consumed here; each case leaves the index at -1 so the next call
                // dequeues normally.
                switch (decoderOutputBufferIdx) {
                    case MediaCodec.INFO_TRY_AGAIN_LATER:
                        break;
                    // Below API 21 the cached output array must be refetched, or later index
                    // lookups would hit stale buffers.
                    case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                        if (Build.VERSION.SDK_INT < 21) {
                            decoderOutputs = decoder.getOutputBuffers();
                        }
                        decoderOutputBufferIdx = -1;
                        break;
                    // Lets the subclass react to a new output format, for example sample rate or
                    // dimensions, before any buffer in that format arrives.
                    case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                        handleOutputFormatChange(decoder.getOutputFormat());
                        decoderOutputBufferIdx = -1;
                        break;
                }
            }

        }
        // The info codes above still return WORK_RESULT_WAIT, since no frame was produced.
        return _res;
    }

    protected abstract void handleOutputFormatChange(MediaFormat outputFormat);

    /**
     * Returns one of the frame decisions above; streamTimeUs is -1 when there is no stream clock.
     */
    protected abstract int shouldRender(long decodedPtsUs, long streamTimeUs);

    protected abstract void onDecoderStarted();

    /**
     * Data is null for frames rendered to a surface and non-null only for DROP_FRAME_AND_EMIT.
     */
    protected abstract void onFrameDecoded(ByteBuffer data, long decodedPtsUs, int offset, int size);

    /**
     * Copies one packet into a free codec input buffer. It returns WORK_RESULT_NOW when the packet
     * is consumed, WORK_RESULT_WAIT when the codec has no free buffer, and WORK_RESTART_DECODER on
     * codec errors.
     */
    private int queueInputBuffer(DecoderInputBuffer bufferIn) {
        if (!haveDecoderInput() || decoder == null) {
            return WORK_RESULT_WAIT;
        }

        // While the workaround is on, a packet whose position is still 0 after discardToSps is
        // reported consumed without reaching the codec. The first packet whose position moves
        // switches the workaround off for the rest of the session.
        if (codecNeedsDiscardToSpsWorkaround) {
            NalUnitUtil.discardToSps(bufferIn.data);
            if (bufferIn.data.position() != 0) {
                codecNeedsDiscardToSpsWorkaround = false;
            } else {
                return WORK_RESULT_NOW;
            }
        }

        try {
            decoderInputBufferIdx = decoder.dequeueInputBuffer(0);
        } catch (IllegalStateException e) {
        }

        // A negative index means no input buffer is free; the packet stays at the head of the
        // queue and is retried on the next doWork.
        if (decoderInputBufferIdx >= 0) {

            ByteBuffer input = null;
            try {
                input = getDecoderInputBuffer(decoderInputBufferIdx);
            } catch (Exception e) {
                logMessage(Log.ERROR, "decoder Exception " + e.getMessage());
                return WORK_RESTART_DECODER;
            }

            ((Buffer) input).clear();

            // A packet larger than the codec buffer is cut to fit. Example: limit 65536 and len
            // 70000 queue 65536 bytes.
            int nBytesToDecoder = Math.min(input.limit(), bufferIn.len);

            input.put(bufferIn.data.array(), 0, nBytesToDecoder);
            ((Buffer) input).flip();
            try {
                decoder.queueInputBuffer(decoderInputBufferIdx, 0, nBytesToDecoder, bufferIn.pts, 0);
            } catch (IllegalStateException e) {
                logMessage(Log.ERROR, "Failed to push input buffer...");
                return WORK_RESTART_DECODER;
            }
            // Recorded only after a successful queue, so checkDecoderOutput drops any output whose
            // pts was never accepted here.
            enforcer.push(bufferIn.pts);
            counters.bytesConsumed += nBytesToDecoder;
            ++counters.packetConsumed;
        } else {
            int index = decoderInputBufferIdx;
            return WORK_RESULT_WAIT;
        }

        return WORK_RESULT_NOW;
    }

    /**
     * One pump step, run in order: restart if flagged, drain one output, enqueue the new packet,
     * then feed the queue head. The return value is the output-side result, while input failures
     * only schedule a restart.
     */
    public int doWork(DecoderInputBuffer bufferToProcess) {

        // Rebuilds the codec from the saved configuration; on failure the flag is left cleared by
        // initialize, so the caller sees WORK_RESULT_NOT_INITIALIZED.
        if (forceRestart) {
            logMessage(Log.ERROR, "forceRestart");
            if (!initialize(null)) {
                logMessage(Log.ERROR, "forceRestart - failed");
                return WORK_RESULT_NOT_INITIALIZED;
            } else {
                logMessage(Log.ERROR, "forceRestart - OK");
                forceRestart = false;
            }
        }

        // Output is drained before new input is fed, which frees codec buffers that
        // queueInputBuffer needs.
        int _res = checkDecoderOutput();
        if (_res == WORK_RESTART_DECODER) {
            terminate();
            forceRestart = true;
        }

        // After a restart request above the state is UNINIT, so the new packet is not queued and
        // the call returns WORK_RESULT_NOT_INITIALIZED.
        if (bufferToProcess != null && working()) {
            ++inputQueueSize;
            inputQueue.add(bufferToProcess);
        } else if (!working()) {
            return WORK_RESULT_NOT_INITIALIZED;
        }

        // Only the head is fed, and it is removed only once the codec has accepted it, so packet
        // order is preserved across WAIT results.
        DecoderInputBuffer inputBuffer = inputQueue.peek();
        if (inputBuffer != null) {
            int queueInputResult = queueInputBuffer(inputBuffer);
            if (queueInputResult == WORK_RESULT_NOW) {
                inputQueue.poll();
                --inputQueueSize;
            } else if (queueInputResult == WORK_RESTART_DECODER) {
                terminate();
                forceRestart = true;
            }
        }
        return _res;
    }

    /**
     * Replaces the clock used for all later shouldRender calls.
     */
    public void setStreamClock(AudioTrackWrap clock) {
        logMessage(Log.ERROR, "setStreamClock [dpts]");
        streamClock = clock;
    }

    /**
     * Ends the session: if started, it signals end of stream and drains, then stops and releases
     * the codec. State is always UNINIT and the decoder null afterwards, and the counters go to
     * the events handler before they are reset.
     */
    public void terminate() {

        // The end-of-stream handshake uses dequeue calls with timeout 0, so it is attempted only
        // from API 18 and only on a started codec.
        if (state == DECODER_STATE_STARTED) {
            if (decoder != null) {
                if (Build.VERSION.SDK_INT >= 18) {
                    boolean endCommandValid = true;
                    int inputBufferIndex = -1;
                    // Waits for a free input buffer to carry the end-of-stream flag, releasing any
                    // output buffers on the way so the codec can free inputs; any codec exception
                    // ends the attempt.
                    do {
                        try {
                            inputBufferIndex = decoder.dequeueInputBuffer(0);
                        } catch (Exception e) {
                            endCommandValid = false;
                        }

                        if (inputBufferIndex >= 0) {
                            break;
                        }

                        int outputBufferIndex = -1;
                        try {
                            outputBufferIndex = decoder.dequeueOutputBuffer(bufferInfo, 0);
                        } catch (Exception e) {
                            endCommandValid = false;
                            break;
                        }


                        if (outputBufferIndex >= 0) {
                            try {
                                decoder.releaseOutputBuffer(outputBufferIndex, false);
                            } catch (Exception e) {
                                endCommandValid = false;
                                break;
                            }
                        }
                    } while (inputBufferIndex < 0 && endCommandValid);

                    // An empty buffer with BUFFER_FLAG_END_OF_STREAM asks the codec to flush what
                    // it still holds.
                    if (endCommandValid) {
                        try {
                            decoder.queueInputBuffer(inputBufferIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        } catch (Exception e) {
                            endCommandValid = false;
                        }
                    }


                    // Drain output until no more buffers or the end of stream is reached
                    int outputBufferIndex = 0;
                    // Stops at the first negative dequeue result or once bufferInfo carries the
                    // end-of-stream flag.
                    while (outputBufferIndex >= 0 && endCommandValid) {
                        try {
                            outputBufferIndex = decoder.dequeueOutputBuffer(bufferInfo, 0);
                        } catch (Exception e) {
                            endCommandValid = false;
                            break;
                        }

                        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                            outputBufferIndex = -1;
                        }
                    }
                }
            }

            // Marks that the handshake is over before stop and release run.
            state = DECODER_STATE_TERMINATING;
        }

        // Stop and release run in nested finally blocks, so the state reset and the nulling of
        // decoder happen even if either call throws.
        try {
            decoder.stop();
            state = DECODER_STATE_STOPPED;
        } catch (Exception e) {
        } finally {
            try {
                decoder.release();
            } catch (Exception e) {
            } finally {
                state = DECODER_STATE_UNINIT;
                decoder = null;
            }
        }

        DecoderEvents handler = getEventsHandler();

        if (handler != null) {
            handler.onSessionTerminated(counters);
        }

        // This runs on the same object the handler just received, right after the handler returns.
        counters.reset();
    }

    /**
     * Returns the live counters object, not a copy, after refreshing its queue size.
     */
    public DecoderV2.DecoderSessionCounters getCounters() {
        counters.currentQueueSize = getQueueSize();
        return counters;
    }

    /**
     * Has no effect when no codec exists, for example before initialize or after terminate.
     */
    protected void handleSetDisplayMode(int mode) {
        if (decoder != null) {
            decoder.setVideoScalingMode(mode);
        };
    }



    /**
     * Copies an existing video configuration but swaps in a new output surface.
     */
    public static DecoderV2.VideoDecoderInitParams createVideoDecoderParams(DecoderV2.VideoDecoderInitParams videoParams, OutputSurfaceHolder surface) {
        return createVideoDecoderParams(videoParams.codecId, videoParams.vps, videoParams.pps, videoParams.sps, videoParams.width, videoParams.height, videoParams.fps, surface);
    }

    /**
     * Leaves the surface null; initialize refuses video params without a surface, so one must be
     * set before use.
     */
    public static DecoderV2.VideoDecoderInitParams createVideoDecoderParams(int codec, byte[] vps, byte[] pps, byte[] sps, int width, int height, float fps) {
        return createVideoDecoderParams(codec, vps, pps, sps, width, height, fps, null);
    }

    public static DecoderV2.VideoDecoderInitParams createVideoDecoderParams(int codec, byte[] vps, byte[] pps, byte[] sps, int width, int height, float fps, OutputSurfaceHolder surface) {
        DecoderV2.VideoDecoderInitParams params = new DecoderV2.VideoDecoderInitParams();
        params.vps = vps;
        params.pps = pps;
        params.sps = sps;
        params.width = width;
        params.height = height;
        params.fps = fps;
        params.surface = surface;
        params.codecId = codec;
        return params;
    }

    /**
     * Builds audio init params; for AAC it also packs the two-byte AudioSpecificConfig used as
     * csd-0 in initialize.
     */
    public static DecoderV2.AudioDecoderInitParams createAudioDecoderParams(int codec, int objectType, int channelConfig, int sampleIndex, int sampleRate) {
        DecoderV2.AudioDecoderInitParams params = new DecoderV2.AudioDecoderInitParams();
        params.codecId = codec;
        params.channelConfig = channelConfig;
        // The caller's object type is stored plus one, and this stored value is what gets packed
        // into the AAC bytes.
        params.audioObjectType = objectType + 1;
        params.sampleRateIndex = sampleIndex;
        params.sampleRate = sampleRate;

        if (codec == ZIXI_AUDIO_CODEC_AAC) {
            // Two-byte AudioSpecificConfig: object type, sample rate index, channel config
            params.aacInitData = new byte[2];
            // Five bits of object type and the top three bits of the sample index make byte 0; the
            // low index bit and four channel bits make byte 1. Example: objectType 1, sampleIndex
            // 4 and channelConfig 2 give bytes 0x12 and 0x10.
            params.aacInitData[0] = (byte) (((params.audioObjectType << 3) & 0xF8) | ((sampleIndex >> 1) & 0x07));
            params.aacInitData[1] = (byte) (((sampleIndex << 7) & 0x80) | ((channelConfig << 3) & 0x78));
        }
        return params;
    }

    /**
     * Returns null for ids not listed.
     */
    public static String audioMimeFromCodecId(int zixiCodecId) {
        switch (zixiCodecId) {
            case ZIXI_AUDIO_CODEC_AAC:
                return "audio/mp4a-latm";
            case ZIXI_AUDIO_CODEC_MP3:
                return "audio/mpeg";
            case ZIXI_AUDIO_CODEC_MP1L1:
                return "audio/mpeg-L1";
            case ZIXI_AUDIO_CODEC_MP1L2:
                return "audio/mpeg-L2";
            case ZIXI_AUDIO_CODEC_AC3:
                return "audio/ac3";
            case ZIXI_AUDIO_CODEC_OPUS:
                return "audio/opus";
        }
        return null;
    }

    /**
     * Returns null for unknown ids, including ZIXI_CODEC_ID_NONE.
     */
    public static String videoMimeFromCodecId(int zixiCodecId) {
        switch (zixiCodecId) {
            case ZIXI_CODEC_ID_H264:
                return "video/avc";
            case ZIXI_CODEC_ID_HEVC:
                return "video/hevc";
            case ZIXI_CODEC_ID_MPEG2:
                return "video/mpeg2";
        }
        return null;
    }

}
