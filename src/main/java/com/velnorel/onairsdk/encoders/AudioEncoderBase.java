package com.velnorel.onairsdk.encoders;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.velnorel.onairsdk.events.ZixiLogEvents;
import com.velnorel.onairsdk.settings.AudioSettings;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Base class for the audio encoder
 * 
 */
public abstract class AudioEncoderBase extends EncoderBase {

    /**
     * Stays null until getDeviceCaps finds at least one AAC encoder. deviceCaps then returns null,
     * not an empty array.
     */
    static ZixiAudioEncoderCaps[] AUDIO_ENCODER_CAPS = null;

    /**
     * Collects capabilities of every encoder that lists AAC. The cached array is replaced only
     * when something was found, so a scan that finds nothing keeps the earlier result.
     */
    public static void getDeviceCaps(ZixiLogEvents logger) {

        List<MediaCodecInfo> list = AudioEncoderBase.getEncodersInfo();
        ArrayList<ZixiAudioEncoderCaps> aec = new ArrayList<>();

        if (list != null && list.size() > 0) {
            for (MediaCodecInfo mci : list) {
                if (mci.isEncoder() && AudioEncoderBase.supportsAac(mci.getSupportedTypes())) {
                    MediaCodecInfo.CodecCapabilities caps = mci.getCapabilitiesForType(AudioEncoderBase.MIME_TYPE);
                    aec.add(ZixiAudioEncoderCaps.create(caps, AudioEncoderBase.MIME_TYPE, logger));
                }
            }
        }

        if (aec.size() > 0) {
            AudioEncoderBase.AUDIO_ENCODER_CAPS = new ZixiAudioEncoderCaps[aec.size()];
            aec.toArray(AudioEncoderBase.AUDIO_ENCODER_CAPS);
        }
    }

    public static ZixiAudioEncoderCaps[] deviceCaps() {
        return AudioEncoderBase.AUDIO_ENCODER_CAPS;
    }

    /**
     * Marks Opus as available when any encoder lists "audio/opus", including the software
     * fallback.
     */
    public static void initialize() {
        MediaCodecInfo mci = AudioEncoderBase.getEncoderInfoIntern("audio/opus");
        if (mci != null) {
            AudioSettings.setHaveOpus();
        }
    }

    /**
     * Listener for the audio encoder events
     */
    public interface AudioEncoderEvents {

        /**
         * Called when the audio encoder has been initialized
         */
        void onAudioEncoderInitialized();

        /**
         * Called when the audio encoder has encoded one buffer
         *
         * @param buffer                Encoded buffer
         * @param length                Buffer length
         * @param ts                    Buffer timestamp
         */
        void onAudioEncoded(byte[] buffer, int length, long ts);
    }

    /**
     * MIME_TYPE
     */
    protected static final String MIME_TYPE = "audio/mp4a-latm";

    /*
     * Encoder control handler
     */
    public static class AudioEncoderHandler extends Handler {

        /**
         * All three messages are handled on the encoder thread's looper, one at a time, in the
         * order they were sent.
         */
        private static final int MSG_ID_START_ENCODER = 0;
        private static final int MSG_ID_STOP_ENCODER  = 1;
        private static final int MSG_ID_BUFFER        = 2;

        /**
         * Constructor
         *
         * @param encoder       Audio encoder to use
         * @param looper        Event looper to run on
         */
        public AudioEncoderHandler(AudioEncoderBase encoder, Looper looper) {
            super(looper);
            // Held weakly so the handler does not keep the encoder alive. Once the encoder is
            // collected, messages are dropped.
            mAudioEncoder = new WeakReference<AudioEncoderBase>(encoder);
        }

        /**
         * Handle messages that arrive 
         */
        @Override
        public void handleMessage(Message msg) {
            AudioEncoderBase encoder = null;

            if (mAudioEncoder != null)
                encoder = mAudioEncoder.get();

            if (encoder == null)
                return;

            switch (msg.what) {
                default:
                    break;

                case MSG_ID_START_ENCODER:
                    encoder.handleStartEncoder();
                    break;

                case MSG_ID_STOP_ENCODER:
                    encoder.handleStopEncoder();
                    // Quits only after the codec is released. This lets run() leave Looper.loop
                    // and signal the thread waiting in onStopEncoder.
                    Looper.myLooper().quit();
                    break;

                case MSG_ID_BUFFER:
                    encoder.handleBuffer();
                    break;
            }
        }

        /**
         * Start encoder
         */
        public void startEncoder() {
            // Because the queue is in order, buffers posted before a stop are encoded before the
            // stop runs.
            sendMessage(obtainMessage(MSG_ID_START_ENCODER));
        }

        /**
         * Stop encoder 
         */
        public void stopEncoder() {
            sendMessage(obtainMessage(MSG_ID_STOP_ENCODER));
        }

        /**
         * Frame wrapper
         */
        public void frame() {
            sendMessage(obtainMessage(MSG_ID_BUFFER));
        }

        /* 
         * The audio encoder to use
         */
        private final WeakReference<AudioEncoderBase> mAudioEncoder;
    }

    /**
     * Class for audio frames
     */
    protected static class AudioBuffer {
        public byte[] buffer;
        public int length;
        public long pts;
    }

    // queue of audio buffers waiting to be encoded
    protected ConcurrentLinkedQueue<AudioBuffer> mWorkQueue = new ConcurrentLinkedQueue<>();
    // audio settings
    protected AudioSettings mAudioSettings;
    // event handler
    protected final WeakReference<AudioEncoderEvents> mEventsHandler;

    /**
     * Constructor
     *
     * @param settings              Audio settings to use
     * @param events                Events handler
     * @param name                  Encoder name
     * @param logger                Logging events
     */
    public AudioEncoderBase(AudioSettings settings, AudioEncoderEvents events, String name, ZixiLogEvents logger) {
        super(name, logger);
        
        mAudioSettings = settings;
        mEventsHandler = new WeakReference<AudioEncoderEvents>( events );

        // Runs the thread from inside this constructor, and start() blocks until the encoder
        // thread has its handler. Subclass field initializers run only after this constructor
        // returns, so values onInitializeEncoder stores in such fields are overwritten by them.
        start();
    }

    /**
     * @see EncoderBase
     */
    @Override
    protected Handler getHandler(Looper looper) {
        return new AudioEncoderHandler(this, looper);
    }

    /**
     * Start encoder
     */
    public void startEncoder() {
        logMessage(Log.INFO, "startEncoder");
        if (mHandler != null) {
            ((AudioEncoderHandler)mHandler).startEncoder();
        }
    }

    /**
     * Audio buffer to encode
     *
     * @param buffer                Audio buffer to encode
     * @param length                Buffer length
     * @param ts                    Buffer timestamp
     */
    public void frame(byte[] buffer, int length, long ts) {
        if (mHandler == null) {
            return;
        }
        // The caller's array is queued by reference, so it must not be reused until handleBuffer
        // has consumed it.
        AudioBuffer audio_buffer = new AudioBuffer();
        audio_buffer.buffer = buffer;
        audio_buffer.length = length;
        audio_buffer.pts    = ts;
        // Queued before the message is posted, so each handleBuffer call finds its entry.
        mWorkQueue.add(audio_buffer);
        ((AudioEncoderHandler)mHandler).frame();
    }

    @Override
    protected void onStopEncoder() {
        // The stop is posted while the lock is held, and the encoder thread takes the same lock
        // before its final signal in run().
        logMessage(Log.INFO, "stopEncoder");
        // post stop command to encoder
        if (mHandler != null) {
            mStartLock.lock();
            ((AudioEncoderHandler)mHandler).stopEncoder();
            // wait for completion
            mStartLock.await();
            mStartLock.unlock();
        }
    }

    /**
     * Handle initialization
     */
    abstract protected void handleStartEncoder();

    /**
     * Handle stop methods
     */
    abstract protected void handleStopEncoder();

    /**
     * Handle audio buffer
     */
    abstract protected void handleBuffer();

    /**
     * Return encoder name
     */
    protected String getEncoderNameIntern() {
        // Returns the first encoder listing AAC by exact, case-sensitive type, skipping
        // "OMX.SEC.aac.enc". Precondition: at least one such encoder exists, otherwise found is
        // still null at the return.
        int codec_count = MediaCodecList.getCodecCount();
        MediaCodecInfo found = null;

        for (int i = 0; (i < codec_count) && (found == null); ++i) {
            MediaCodecInfo mci = MediaCodecList.getCodecInfoAt(i);
            if (mci.isEncoder()) {
                String[] types = mci.getSupportedTypes();
                boolean have_encoder = false;

                for (int j = 0; (j < types.length) && (have_encoder == false); ++j) {
                    if (types[j].equals(MIME_TYPE)) {
                        have_encoder = true;
                    }
                }

                if (have_encoder == true && mci.getName().equals("OMX.SEC.aac.enc") == false) {
                    found = mci;
                }
            }
        }

        return found.getName();
    }

    /**
     * Add ADTS header to AAC buffer
     *
     * @param buffer                Buffer to add header to
     * @param channel               Number of audio channels
     * @param sample_rate           Audio sample rate
     */
    protected static void addAdtsHeader(byte[] buffer, int channel, int sample_rate) {
        // Overwrites the first 7 bytes, which the caller must reserve. The frame length written is
        // the whole array, header included. For a 100-byte payload, size is 107, buffer[3] gets 0
        // length bits, buffer[4] gets 13, and buffer[5] gets 0x7F.
        int size = buffer.length;

        // 12-bit sync word 0xFFF, then MPEG-2 ID, layer 0, and no CRC. That is why the header is 7
        // bytes and not 9.
        buffer[0] = (byte) 0xFF;
        buffer[1] = (byte) 0xF9;

        // The ADTS profile field stores object type minus one, so 1 means AAC LC.
        byte aac_profile = 1; /* AAC LC */

        /*
         * Define sampling frequency
         * 0: 96000 Hz
         * 1: 88200 Hz
         * 2: 64000 Hz
         * 3: 48000 Hz
         * 4: 44100 Hz
         * 5: 32000 Hz
         * 6: 24000 Hz
         * 7: 22050 Hz
         * 8: 16000 Hz
         * 9: 12000 Hz
         * 10: 11025 Hz
         * 11: 8000 Hz
         * 12: 7350 Hz
         * 13: Reserved
         * 14: Reserved
         * 15: frequency is written explictly
         *
         */
        byte sample_freq_index = 8;
        // Any rate not listed below is written as index 8, 16000 Hz.
        if (sample_rate == 48000) {
            sample_freq_index = 3;
        } else if (sample_rate == 44100) {
            sample_freq_index = 4;
        } else if (sample_rate == 32000) {
            sample_freq_index = 5;
        } else if (sample_rate == 24000) {
            sample_freq_index = 6;
        } else if (sample_rate == 22050) {
            sample_freq_index = 7;
        }

        // buffer[2] holds 2 profile bits, 4 frequency-index bits, the private bit, and the high
        // bit of the channel configuration.
        byte profile_index = (byte) (aac_profile << 6); 
        byte channel_index = (byte) (sample_freq_index << 2);

        if (channel == 1) {
            buffer[2] = (byte) (profile_index | channel_index | ((channel >> 2) & 0x03));
        } else {
            buffer[2] = (byte) (profile_index | channel_index | ((channel >> 2) & 0x03));
        }

        // The low 2 channel bits, then the top 2 bits of the 13-bit frame length. buffer[4] holds
        // the middle 8 bits, and buffer[5] the low 3 bits plus the start of buffer fullness 0x7FF.
        buffer[3] = (byte) (((channel & 3) << 6) | (((byte) (size >> 11)) & 0x03));
        buffer[4] = (byte) ((size >> 3) & 0xFF);
        buffer[5] = (byte) ( ((byte) ((size & 0x07) << 5)) | 0x1F);
        // The rest of buffer fullness, then 0 in the block count, meaning one AAC frame per ADTS
        // frame.
        buffer[6] = (byte) 0xFC;
    }

    /**
     * Case-insensitive match. A null or empty type list gives false.
     */
    private static boolean supportsAac(String[] supported) {
        boolean have_aac = false;

        if (supported != null && supported.length > 0) {
            for (int i = 0; (i < supported.length) && (have_aac == false) ; ++i) {
                have_aac = supported[i].equalsIgnoreCase(AudioEncoderBase.MIME_TYPE);
            }
        }

        return have_aac;
    }
}
