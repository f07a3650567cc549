/*
 * Runs a streaming player on three kinds of thread. Public connect, disconnect and release calls
 * post requests to a HandlerThread, whose handler runs handleConnect and handleDisconnect one
 * after another. Each successful connect starts a worker thread that drains a concurrent work
 * queue. Client callbacks turn connection events, track descriptions and compressed frames into
 * typed messages on that queue. The worker feeds frames to the video and audio decoders, builds
 * the audio renderer once the decoded audio format is known, applies bitrate and display-mode
 * requests, retries reconnects and samples statistics about once a second. Decoders, counters and
 * bitrate state are shared through plain fields, and three monitor objects hand off shutdown:
 * surface teardown, worker exit and handler-thread exit.
 */
package com.velnorel.playersdk;

import android.media.AudioFormat;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.velnorel.playersdk.audio.AudioTrackWrap;
import com.velnorel.playersdk.core.ZixiClient;
import com.velnorel.playersdk.core.ZixiClientEvents;
import com.velnorel.playersdk.core.ZixiClientV19;
import com.velnorel.playersdk.core.ZixiClientV21;
import com.velnorel.playersdk.decodersv2.AndroidDecoderV2;
import com.velnorel.playersdk.decodersv2.AudioDecoderV2;
import com.velnorel.playersdk.decodersv2.DecoderInputBuffer;
import com.velnorel.playersdk.decodersv2.DecoderV2;
import com.velnorel.playersdk.decodersv2.DecodersList;
import com.velnorel.playersdk.decodersv2.StreamClock;
import com.velnorel.playersdk.decodersv2.VideoDecoderV2;
import com.velnorel.playersdk.util.Logger;
import com.velnorel.playersdk.util.OutputSurfaceHolder;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.concurrent.ConcurrentLinkedQueue;

public class ZixiPlayerImplV2 implements ZixiPlayer {
    private static final String TAG = "ZixiPlayerImplV2";

    /**
     * Immutable bundle of connect arguments, carried in Message.obj from the calling thread to the
     * handler thread.
     */
    private static final class ConnectMessage {
        public final String url;
        public final String username;
        public final String password;
        public final String decKey;
        public final int latency;

        static ConnectMessage create(String url, String username, String password, String decKey, int latency) {
            return new ConnectMessage(url, username, password, decKey, latency);
        }

        private ConnectMessage(String url, String username, String password, String decKey, int latency){
            this.url = url;
            this.username = username;
            this.password = password;
            this.decKey = decKey;
            this.latency = latency;
        }
    }

    /**
     * Base of every work-queue message: the worker switches on type and casts to the matching
     * subclass, so each type code must be created by exactly one subclass or the cast in the
     * worker fails.
     */
    private static class PlayerMessage {
        protected static final int MSG_TYPE_ON_SOURCE_CONNECTED = 0;
        protected static final int MSG_TYPE_ON_SOURCE_DISCONNECTED = 1;
        protected static final int MSG_TYPE_ON_CONNECTION_LOST = 2;
        protected static final int MSG_TYPE_ON_CONNECTION_RESTORED = 3;
        protected static final int MSG_TYPE_VIDEO_FRAME = 4;
        protected static final int MSG_TYPE_AUDIO_FRAME = 5;
        protected static final int MSG_TYPE_VIDEO_TRACK_CHANGED = 6;
        protected static final int MSG_TYPE_AUDIO_TRACK_CHANGED = 7;
        protected static final int MSG_TYPE_END_OF_QUEUE = 8;
        protected static final int MSG_TYPE_VIDEO_DECODER_OUTPUT_CHANGED = 9;
        protected static final int MSG_TYPE_AUDIO_DECODER_OUTPUT_CHANGED = 10;
        protected static final int MSG_TYPE_BITRATE_CHANGED = 11;
        protected static final int MSG_TYPE_SET_BITRATE = 12;
        protected static final int MSG_TYPE_SET_DISPLAY_MODE = 13;


        public final int type;

        protected PlayerMessage(int type) {
            this.type = type;
        }
    }

    private static class SetDisplayModeMessage extends PlayerMessage {
        public final int displayMode;

        public static SetDisplayModeMessage create(int displayMode) {
            return new SetDisplayModeMessage(displayMode);
        }

        private SetDisplayModeMessage(int displayMode) {
            super(MSG_TYPE_SET_DISPLAY_MODE);
            this.displayMode = displayMode;
        }
    }

    private static class SetCurrentBitrateMessage extends PlayerMessage {
        public final int bitrate;

        public static SetCurrentBitrateMessage create(int bitrate) {
            return new SetCurrentBitrateMessage(bitrate);
        }

        private SetCurrentBitrateMessage(int bitrate) {
            super(MSG_TYPE_SET_BITRATE);
            this.bitrate = bitrate;
        }
    }


    /**
     * Queued by the audio decoder callback so the worker, not the decoder callback, rebuilds the
     * renderer and informs listeners.
     */
    private static class AudioOutputFormatChangedMessage extends PlayerMessage {
        public final String mime;
        public final int channelCount;
        public final int sampleRate;

        static AudioOutputFormatChangedMessage create(String mime, int channelCount, int sampleRate) {
            return new AudioOutputFormatChangedMessage(mime, channelCount, sampleRate);
        }

        private AudioOutputFormatChangedMessage(String mime, int channelCount, int sampleRate) {
            super(MSG_TYPE_AUDIO_DECODER_OUTPUT_CHANGED);
            this.mime = mime;
            this.channelCount = channelCount;
            this.sampleRate = sampleRate;
        }
    }

    private static class VideoOutputFormatChangedMessage extends PlayerMessage {
        public final int width;
        public final int height;
        public final String mime;

        static VideoOutputFormatChangedMessage create(String mime, int width, int height) {
            return new VideoOutputFormatChangedMessage(mime, width, height);
        }

        private VideoOutputFormatChangedMessage(String mime, int width, int height) {
            super(MSG_TYPE_VIDEO_DECODER_OUTPUT_CHANGED);
            this.width = width;
            this.height = height;
            this.mime = mime;
        }
    }

    private static class EndOfQueueMessage extends PlayerMessage {
        static EndOfQueueMessage create() {
            return new EndOfQueueMessage();
        }

        private EndOfQueueMessage() {
            super(MSG_TYPE_END_OF_QUEUE);
        }
    }

    /**
     * Both fields are kept by reference, and the worker stores the bitrates array itself as the
     * player's list.
     */
    private static class StreamBitrateChangedMessage extends PlayerMessage {
        int bitrate;
        int[] bitrates;

        static StreamBitrateChangedMessage create(int bitrate, int[] bitrates) {
            return new StreamBitrateChangedMessage(bitrate, bitrates);
        }

        private StreamBitrateChangedMessage(int bitrate, int[] bitrates) {
            super(MSG_TYPE_BITRATE_CHANGED);
            this.bitrate = bitrate;
            this.bitrates = bitrates;
        }
    }

    /**
     * Values are passed unchanged to createAudioDecoderParams when the worker handles the message.
     */
    private static class AudioTrackChangedMessage extends PlayerMessage {
        public final int codecId;

        public final int aot;
        public final int channelConfig;
        public final int sri;
        public final int sampleRate;

        static AudioTrackChangedMessage create(int codecId, int aot, int channelConfig, int sri, int sampleRate) {
            return new AudioTrackChangedMessage(codecId, aot, channelConfig, sri, sampleRate);
        }

        private AudioTrackChangedMessage(int codecId, int aot, int channelConfig, int sri, int sampleRate) {
            super(MSG_TYPE_AUDIO_TRACK_CHANGED);
            this.codecId = codecId;
            this.aot = aot;
            this.channelConfig = channelConfig;
            this.sri = sri;
            this.sampleRate = sampleRate;
        }
    }

    /**
     * The worker passes only the vps, sps and pps arrays on to createVideoDecoderParams; the
     * length fields travel with the message but are not read there.
     */
    private static class VideoTrackChangedMessage extends PlayerMessage {
        public final int codecId;
        public final byte[] vps;
        public final int vps_len;
        public final byte[] sps;
        public final int sps_len;
        public final byte[] pps;
        public final int pps_len;
        public final int width;
        public final int height;
        public final float fps;

        static VideoTrackChangedMessage create(int codecId, byte[] vps, int vps_len, byte[] sps, int sps_len, byte[] pps, int pps_len, int width, int height, float fps) {
            return new VideoTrackChangedMessage(codecId, vps, vps_len, sps, sps_len, pps, pps_len, width, height, fps);
        }

        private VideoTrackChangedMessage(int codecId, byte[] vps, int vps_len, byte[] sps, int sps_len, byte[] pps, int pps_len, int width, int height, float fps) {
            super(MSG_TYPE_VIDEO_TRACK_CHANGED);
            this.codecId = codecId;
            this.vps = vps;
            this.vps_len = vps_len;
            this.sps = sps;
            this.sps_len = sps_len;
            this.pps = pps;
            this.pps_len = pps_len;
            this.width = width;
            this.height = height;
            this.fps = fps;
        }
    }


    /**
     * The frame array is kept by reference and handed to the decoder input as received from the
     * client callback.
     */
    private static class AudioFrameMessage extends PlayerMessage {
        public final byte[] data;
        public final int len;
        public final long pts;

        static AudioFrameMessage create(byte[] data, int len, long pts) {
            return new AudioFrameMessage(data, len, pts);
        }

        private AudioFrameMessage(byte[] data, int len, long pts) {
            super(MSG_TYPE_AUDIO_FRAME);
            this.data = data;
            this.len = len;
            this.pts = pts;
        }
    }

    private static class VideoFrameMessage extends PlayerMessage {
        public final byte[] data;
        public final int len;
        public final long pts;
        public final long dts;

        static VideoFrameMessage create(byte[] data, int len, long pts, long dts) {
            return new VideoFrameMessage(data, len, pts, dts);
        }

        private VideoFrameMessage(byte[] data, int len, long pts, long dts) {
            super(MSG_TYPE_VIDEO_FRAME);
            this.data = data;
            this.len = len;
            this.pts = pts;
            this.dts = dts;
        }
    }

    private static class OnConnectionRestoredMessage extends PlayerMessage {
        static OnConnectionRestoredMessage create() {
            return new OnConnectionRestoredMessage();
        }

        private OnConnectionRestoredMessage() {
            super(MSG_TYPE_ON_CONNECTION_RESTORED);
        }
    }

    private static class OnConnectionLostMessage extends PlayerMessage {
        static OnConnectionLostMessage create() {
            return new OnConnectionLostMessage();
        }

        private OnConnectionLostMessage() {
            super(MSG_TYPE_ON_CONNECTION_LOST);
        }
    }

    private static class OnSourceDisconnectedMessage extends PlayerMessage {
        static OnSourceDisconnectedMessage create() {
            return new OnSourceDisconnectedMessage();
        }

        private OnSourceDisconnectedMessage() {
            super(MSG_TYPE_ON_SOURCE_DISCONNECTED);
        }
    }

    private static class OnSourceConnectedMessage extends PlayerMessage {
        static OnSourceConnectedMessage create() {
            return new OnSourceConnectedMessage();
        }

        private OnSourceConnectedMessage() {
            super(MSG_TYPE_ON_SOURCE_CONNECTED);
        }
    }

    /**
     * Processes connect, disconnect and release in posting order on the player HandlerThread, so
     * handleConnect and handleDisconnect never overlap each other.
     */
    private static class PlayerHandler extends Handler {
        // reference to player implementation to avoid leakage

        private final WeakReference<ZixiPlayerImplV2> playerRef;

        /**
         * Handler what codes, separate from the PlayerMessage type codes used on the work queue.
         */
        private static final int MSG_ID_CONNECT = 0;
        private static final int MSG_ID_DISCONNECT = 1;
        private static final int MSG_ID_RELEASE = 2;


        public PlayerHandler(ZixiPlayerImplV2 player, Looper looper) {
            super(looper);
            playerRef = new WeakReference<>(player);
        }

        @Override
        public void handleMessage(Message msg) {
            ZixiPlayerImplV2 player = null;
            if (playerRef != null) {
                player = playerRef.get();
            }

            // With the player collected there is nothing left to act on, so the looper is stopped
            // and the HandlerThread ends.
            if (player == null) {
                Looper looper = Looper.myLooper();
                looper.quit();
            } else {
                switch (msg.what) {
                    case MSG_ID_CONNECT:
                        player.handleConnect((ConnectMessage) msg.obj);
                        break;
                    case MSG_ID_DISCONNECT:
                        player.handleDisconnect();
                        break;
                    case MSG_ID_RELEASE:
                        // release() holds this same lock while it posts MSG_ID_RELEASE and then
                        // waits on it, so this block can enter only after that caller is inside
                        // wait(); the notifyAll therefore cannot be missed.
                        synchronized (player.playerThreadKillLock) {
                            Looper looper = Looper.myLooper();
                            if (looper != null) {
                                // quitSafely, present from API 18, lets messages that are already
                                // due finish first; on older releases quit is used, which drops
                                // pending messages.
                                if (Build.VERSION.SDK_INT >= 18) {
                                    looper.quitSafely();
                                } else {
                                    looper.quit();
                                }
                            }
                            player.playerThreadKillLock.notifyAll();
                        }
                        break;
                }
            }
        }

        /**
         * The public methods post these requests instead of running them, so callers of connect
         * and disconnect do not block on the network or on teardown.
         */
        public void connect(String url, String username, String password, String decKey, int latency) {
            sendMessage(obtainMessage(MSG_ID_CONNECT, ConnectMessage.create(url, username, password, decKey, latency)));
        }

        public void disconnect() {
            sendEmptyMessage(MSG_ID_DISCONNECT);
        }

        public void release() {
            sendEmptyMessage(MSG_ID_RELEASE);
        }
    }


    /**
     * Created by createZixiClient and dropped by destroyZixiClient; connected(), release() and the
     * worker's retry block test it for null.
     */
    private ZixiClient zixiClient;
    private ZixiClientEvents zixiClientEvents;
    private ZixiLogEvents internalLog;
    private Logger logger;
    private ZixiLogEvents logCallbackHandler;
    /**
     * Set by onSurfaceTeardown and cleared by the worker after terminating the video decoder, at
     * worker exit, or in handleDisconnect; each clearing site notifies
     * videoDecoderLostSurfaceSyncPoint so the blocked caller returns.
     */
    private boolean videoDecoderSurfaceLost = false;
    private final Object videoDecoderLostSurfaceSyncPoint = new Object();

    private PlayerDispatcher dispatcher;

    private OutputSurfaceHolder outputSurface;
    private OutputSurfaceHolder.OutputSurfaceEvents surfaceEvents = new OutputSurfaceHolder.OutputSurfaceEvents() {
        @Override
        public void onSurfaceTeardown() {
            logMessage(3, "onSurfaceTeardown");
            synchronized (videoDecoderLostSurfaceSyncPoint) {
                if (videoDecoder != null && videoDecoder.working()) {
                    videoDecoderSurfaceLost = true;
                    try {
                        logMessage(3, "onSurfaceTeardown - wait");
                        videoDecoderLostSurfaceSyncPoint.wait();
                        logMessage(3, "onSurfaceTeardown - done");
                    } catch (InterruptedException e) {
                        //no Opts
                    }
                }
            }
            logMessage(3, "onSurfaceTeardown - done");
        }
    };


    /**
     * Reset to false by createZixiClient before a worker starts; set to true only by the worker
     * itself on END_OF_QUEUE.
     */
    private boolean killInternalThread = false;
    private Thread internalThread;
    private final Object internalThreadTerminate = new Object();

    /**
     * Per-session queue, created in handleConnect and set to null after a failed connect or once
     * the worker has exited; every producer checks for null, so events arriving with no session
     * are dropped.
     */
    private ConcurrentLinkedQueue<PlayerMessage> workQueue;

    private AndroidDecoderV2 videoDecoder = null;
    private AndroidDecoderV2 audioDecoder = null;
    private AudioTrackWrap audioPlayer = null;

    private boolean autoReconnect = false;
    /**
     * Frames added by the client callbacks but not yet taken by the worker; the statistics add
     * these to each decoder's own queue size.
     */
    private int queueToVideo = 0;
    private int queueToAudio = 0;
    /**
     * Number of decoded audio buffers handed to the renderer.
     */
    private long audioToPlayer = 0;


    /**
     * Number of bitrate reports with a non-null list in this session; reset on each successful
     * connect.
     */
    private long bitrateSwitches = 0;
    private int[] bitrates = null;
    /**
     * currentBitrate is the rate last reported by the stream, -1 until the first report;
     * currentBitrateId is the index last applied through setCurrentBitrate, where -1 means
     * automatic selection.
     */
    private int currentBitrate = -1;
    private int currentBitrateId = -1;

    /**
     * Last requested display mode, 0 or 1, kept so that a video decoder initialized later is given
     * the same mode.
     */
    private int videoDecoderDisplayMode = 0;

    /**
     * Latest snapshot returned by getSessionInfo; the worker rebuilds it about once a second and
     * sets it to null while not connected.
     */
    private ZixiPlayerSessionStatistics statistics = null;

    /**
     * Totals from decoder sessions that have already ended; updateStatistics adds the live
     * decoder's counters to these so a decoder restart does not lose counts.
     */
    private DecoderV2.DecoderSessionCounters videoDecoderCounters;
    private DecoderV2.DecoderSessionCounters audioDecoderCounters;

    // video decoder events
    private VideoDecoderV2.VideoDecoderEvents videoDecoderEvents = new VideoDecoderV2.VideoDecoderEvents() {
        // Folds the finished session's counters into the running total, then calls decoderReset on
        // that total.
        @Override
        public void onSessionTerminated(DecoderV2.DecoderSessionCounters counter) {
            videoDecoderCounters.merge(counter);
            videoDecoderCounters.decoderReset();
        }

        @Override
        public void onVideoOutputFormatChanged(String mime, int width, int height) {
            if (workQueue != null) {
                workQueue.add(VideoOutputFormatChangedMessage.create(mime, width, height));
            } else {
                logMessage(6, "onVideoOutputFormatChanged -> no work queue!");
            }
        }

        @Override
        public void onFirstVideoFrame() {
            if (dispatcher != null) {
                dispatcher.onPlaybackStarted();
            }
        }
    };

    // audio decoder events
    private AudioDecoderV2.AudioDecoderEvents audioDecoderEvents = new AudioDecoderV2.AudioDecoderEvents() {
        @Override
        public void onSessionTerminated(DecoderV2.DecoderSessionCounters counter) {
            audioDecoderCounters.merge(counter);
            audioDecoderCounters.decoderReset();
        }

        @Override
        public void onAudioOutputFormatChanged(String mime, int channelCount, int sampleRate) {
            if (workQueue != null) {
                workQueue.add(AudioOutputFormatChangedMessage.create(mime, channelCount, sampleRate));
            } else {
                logMessage(6, "onAudioOutputFormatChanged -> no work queue!");
            }
        }

        @Override
        public void onAudioDecoderFrameReady(ByteBuffer frame, long pts, int offset, int len) {
            if (audioPlayer != null) {
                audioToPlayer++;
                audioPlayer.handleBuffer(frame, pts, offset, len);
                if (audioToPlayer % 100 == 0) {
                    plotStats();
                }
            }
        }
    };

    /**
     * Monitor that pairs release() with the handler's MSG_ID_RELEASE branch.
     */
    private final Object playerThreadKillLock;

    private HandlerThread playerThread;
    private PlayerHandler playerHandler;


    /**
     * The audio renderer doubles as the decoders' clock. It is null until the first audio output
     * format change, so a decoder created earlier gets a null clock;
     * handleAudioDecoderOutputChanged later passes the renderer to an existing video decoder.
     */
    private StreamClock getStreamClock() {
        return audioPlayer;
    }

    /**
     * Body of the per-session worker thread, started by handleConnect and stopped by the
     * END_OF_QUEUE message that handleDisconnect posts.
     */
    private Runnable internalWorker = new Runnable() {
        private final static String TAG = "PlayerThread";

        // lastReconnectTime is -1 when no reconnect is pending; otherwise it holds the time of the
        // last attempt and sets the 2000 ms retry interval.
        private long lastStatsSampleTime = -1;
        private long lastReconnectTime = -1;

        // Clears the snapshot when disconnected; while the video decoder or network statistics are
        // missing, it leaves the previous snapshot in place.
        private void updateStatistics() {
            if (!connected()) {
                statistics = null;
                return;
            }

            // keep the last sample until the decoder and network statistics are available
            if (videoDecoder == null) {
                return;
            }

            ZixiClient.ZixiClientStatistics networkStatistics = zixiClient.getNetworkStatistics();
            if (networkStatistics == null) {
                return;
            }

            // Fresh accumulators on each call: every snapshot is the sum of the ended-session
            // totals and the live decoder's counters.
            DecoderV2.DecoderSessionCounters videoStats = new DecoderV2.DecoderSessionCounters();
            DecoderV2.DecoderSessionCounters audioStats = new DecoderV2.DecoderSessionCounters();

            DecoderV2.DecoderSessionCounters videoTotalStats = videoDecoder.getCounters();

            videoStats.merge(videoDecoderCounters);
            videoStats.merge(videoTotalStats);

            // Audio figures are included only when both the renderer and the audio decoder exist;
            // otherwise the video-only form of create is used. Queue depth example: 3 frames
            // waiting in the work queue plus 5 in the decoder's own queue gives 8.
            if (audioPlayer != null && audioDecoder != null) {
                DecoderV2.DecoderSessionCounters audioTotalStats = audioDecoder.getCounters();
                audioStats.merge(audioDecoderCounters);
                audioStats.merge(audioTotalStats);

                AudioTrackWrap.AudioQueueStats audioQueueStats = audioPlayer.getQueueStats();

                statistics = ZixiPlayerSessionStatistics.create(audioStats, videoStats,
                        queueToAudio + audioTotalStats.currentQueueSize, queueToVideo + videoTotalStats.currentQueueSize,
                        audioQueueStats.current, audioQueueStats.min, audioQueueStats.max,
                        networkStatistics.networkBitrate, networkStatistics.unrecoveredPackets, networkStatistics.droppedPackets,
                        bitrateSwitches, audioQueueStats.playbackRatio, networkStatistics.jitter, networkStatistics.rtt);
            } else {
                statistics = ZixiPlayerSessionStatistics.create(videoStats,
                        queueToVideo + videoTotalStats.currentQueueSize,
                        networkStatistics.networkBitrate, networkStatistics.unrecoveredPackets, networkStatistics.droppedPackets,
                        bitrateSwitches, networkStatistics.jitter, networkStatistics.rtt);
            }
        }

        @Override
        public void run() {
            Thread.currentThread().setName("Player internal");
            logger.i(TAG, "Start");
            lastStatsSampleTime = System.currentTimeMillis();
            // spincount schedules idle pumping: while it is below 20, each idle pass drives the
            // video decoder; at 20 it is reset and the audio decoder gets one pass.
            int spincount = 0;
            while (!killInternalThread) {
                // the output surface is going away: terminate the video decoder
                if (videoDecoderSurfaceLost) {
                    // The decoder is terminated on the thread that drives it. The notify under the
                    // lock then releases the onSurfaceTeardown caller. The decoder object stays in
                    // place and is reinitialized by the next video track message.
                    logger.d(TAG, "emergency video decoder shutdown - start");
                    synchronized (videoDecoderLostSurfaceSyncPoint) {
                        logger.d(TAG, "emergency video decoder shutdown - in sync");
                        videoDecoderSurfaceLost = false;
                        videoDecoder.terminate();
                        videoDecoderLostSurfaceSyncPoint.notifyAll();
                        logger.d(TAG, "emergency video decoder shutdown - done");
                    }
                    logger.e(TAG, "emergency video decoder shutdown - done");
                }

                // see what needs to be done
                PlayerMessage msg = workQueue.peek();

                // Checked once per loop pass, so a sample is taken on the first pass after more
                // than 1000 ms; an idle loop can add up to about 10 ms of sleep to that period.
                if (System.currentTimeMillis() - lastStatsSampleTime > 1000) {
                    updateStatistics();
                    lastStatsSampleTime = System.currentTimeMillis();
                }

                // Only idle passes read done; it stays true when no decoder could be pumped, and
                // the loop then sleeps.
                boolean done = true;

                // The message is only peeked here and is removed by poll after its case finishes;
                // the worker is the only consumer, so that poll removes the same element.
                if (msg != null) {
                    switch (msg.type) {
                        case PlayerMessage.MSG_TYPE_BITRATE_CHANGED: {
                            StreamBitrateChangedMessage sbcm = (StreamBitrateChangedMessage) msg;
                            handleStreamBitrateChanged(sbcm.bitrates, sbcm.bitrate);
                        }
                        break;
                        case PlayerMessage.MSG_TYPE_SET_BITRATE: {
                            SetCurrentBitrateMessage scbm = (SetCurrentBitrateMessage) msg;
                            handleSetCurrentBitrate(scbm.bitrate);
                        }
                        break;
                        case PlayerMessage.MSG_TYPE_SET_DISPLAY_MODE: {
                            SetDisplayModeMessage sdmm = (SetDisplayModeMessage) msg;
                            handleSetDisplayMode(sdmm.displayMode);
                        }
                        break;
                        // The loop ends after this pass; any messages queued behind this one are
                        // never processed and are dropped with the queue in handleDisconnect.
                        case PlayerMessage.MSG_TYPE_END_OF_QUEUE:
                            killInternalThread = true;
                            break;
                        case PlayerMessage.MSG_TYPE_ON_SOURCE_CONNECTED:
                            break;
                        case PlayerMessage.MSG_TYPE_ON_SOURCE_DISCONNECTED:
                            break;
                        case PlayerMessage.MSG_TYPE_ON_CONNECTION_LOST:
                            // A failed reconnect leaves lastReconnectTime set, so the retry block
                            // at the end of the loop tries again after 2000 ms; listeners are told
                            // onReconnecting whether or not this attempt succeeded.
                            if (autoReconnect()) {
                                lastReconnectTime = System.currentTimeMillis();
                                if (zixiClient.reconnect()) {
                                    lastReconnectTime = -1;
                                }
                                if (dispatcher != null) {
                                    dispatcher.onReconnecting();
                                }
                            }
                            break;
                        case PlayerMessage.MSG_TYPE_ON_CONNECTION_RESTORED:
                            // Cancels any pending retry.
                            lastReconnectTime = -1;
                            if (dispatcher != null) {
                                dispatcher.onReconnected();
                            }
                            break;
                        case PlayerMessage.MSG_TYPE_VIDEO_DECODER_OUTPUT_CHANGED: {
                            logger.i(TAG, "Video decoder output format changed");
                            VideoOutputFormatChangedMessage ofcm = (VideoOutputFormatChangedMessage) msg;
                            // dispatcher is used without a null check here; the constructor sets
                            // it and nothing clears it.
                            dispatcher.onVideoFormatChanged(ofcm.mime, ofcm.width, ofcm.height);
                        }
                        break;
                        case PlayerMessage.MSG_TYPE_AUDIO_DECODER_OUTPUT_CHANGED: {
                            logger.i(TAG, "Audio decoder output format changed");
                            AudioOutputFormatChangedMessage aofcm = (AudioOutputFormatChangedMessage) msg;
                            // The renderer is created or reinitialized for the new PCM format
                            // before listeners are told about it.
                            handleAudioDecoderOutputChanged(aofcm.mime, aofcm.channelCount, aofcm.sampleRate);
                            dispatcher.onAudioFormatChanged(aofcm.mime, aofcm.channelCount, aofcm.sampleRate);
                        }
                        break;
                        case PlayerMessage.MSG_TYPE_VIDEO_TRACK_CHANGED: {
                            logger.i(TAG, "Video Track Changed");
                            VideoTrackChangedMessage vtcm = (VideoTrackChangedMessage) msg;
                            // The decoder object is created once per session, since
                            // handleDisconnect clears it, and is reinitialized on every track
                            // change; its clock is the renderer if one already exists.
                            if (videoDecoder == null) {
                                videoDecoder = new VideoDecoderV2(videoDecoderEvents, logger, getStreamClock());
                            }
                            DecoderV2.VideoDecoderInitParams params = AndroidDecoderV2.createVideoDecoderParams(vtcm.codecId, vtcm.vps, vtcm.pps, vtcm.sps,
                                    vtcm.width, vtcm.height, vtcm.fps, outputSurface);
                            logger.i(TAG, "Video Decoder initializing");
                            // On success the stored display mode is applied, so a mode requested
                            // before the track arrived takes effect.
                            if (videoDecoder.initialize(DecoderInputBuffer.create(params))) {
                                ((VideoDecoderV2) videoDecoder).setDisplayMode(videoDecoderDisplayMode);
                                logger.i(TAG, "Video Decoder initialized");
                            } else {
                                logger.i(TAG, "Video Decoder failed to initialized");
                            }
                        }
                        break;
                        case PlayerMessage.MSG_TYPE_AUDIO_TRACK_CHANGED: {
                            logger.i(TAG, "Audio Track Changed");
                            AudioTrackChangedMessage atcm = (AudioTrackChangedMessage) msg;
                            if (audioDecoder == null) {
                                // Created once per session like the video decoder and
                                // reinitialized on each audio track change.
                                audioDecoder = new AudioDecoderV2(audioDecoderEvents, logger, getStreamClock());
                            }

                            DecoderV2.AudioDecoderInitParams params = AndroidDecoderV2.createAudioDecoderParams(atcm.codecId, atcm.aot,
                                    atcm.channelConfig, atcm.sri, atcm.sampleRate);
                            logger.i(TAG, "Audio Decoder initializing");
                            if (audioDecoder.initialize(DecoderInputBuffer.create(params))) {
                                logger.i(TAG, "Audio Decoder initialized");
                            } else {
                                logger.i(TAG, "Audio Decoder failed to initialized");
                            }
                        }
                        break;
                        case PlayerMessage.MSG_TYPE_VIDEO_FRAME:
                            VideoFrameMessage vfm = (VideoFrameMessage) msg;
                            // Decremented before decoding, so the statistics stop counting this
                            // frame as pending as soon as the worker takes it.
                            queueToVideo--;
                            // feed the frame, then keep calling doWork without input until the
                            // decoder returns 4, at most 10 calls in total
                            VideoFrameMessage nextIt = vfm;
                            int loops = 0;
                            while (true) {
                                int res = nextIt != null ? videoDecoder.doWork(DecoderInputBuffer.create(nextIt.data, nextIt.len, nextIt.pts, nextIt.dts)) : videoDecoder.doWork(null);
                                loops++;
                                // Example: if the first two calls return something other than 4
                                // and the third returns 4, three calls are made, one with the
                                // frame and two with null; if 4 never comes, the loop stops after
                                // ten calls.
                                if (res == 4 || loops >= 10) {
                                    break;
                                }
                                nextIt = null;
                            }
                            break;
                        case PlayerMessage.MSG_TYPE_AUDIO_FRAME:
                            AudioFrameMessage afm = (AudioFrameMessage) msg;
                            // An audio frame gets one doWork call; further output from the audio
                            // decoder is pumped by the idle branch.
                            audioDecoder.doWork(DecoderInputBuffer.create(afm.data, afm.len, afm.pts));
                            queueToAudio--;
                            // plotStats runs whenever the pending count lands on a multiple of
                            // 100, including zero.
                            if (queueToAudio % 100 == 0) {
                                plotStats();
                            }
                            break;
                    }

                    workQueue.poll();
                } else {
                    // Trace with a video decoder present: passes at spincount 0 to 19 pump video;
                    // at 20 the count resets to 0, audio is pumped, and the increment below makes
                    // it 1, so later cycles give 19 video passes for each audio pass.
                    if (spincount < 20) {
                        if (videoDecoder != null) {
                            videoDecoder.doWork(null);
                            done = false;
                        }
                    } else {
                        spincount = 0;
                        if (audioDecoder != null) {
                            audioDecoder.doWork(null);
                            done = false;
                        }
                    }

                    if (!done) {
                        spincount++;
                    } else {
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            // no op
                        }
                    }
                }

                // retry a pending reconnect
                if (!killInternalThread && zixiClient != null) {
                    // Example: an attempt fails at t = 0; the next attempt runs on the first pass
                    // after t = 2000 ms, and a success clears the pending state. autoReconnect()
                    // is checked again at that point, so turning it off stops further attempts.
                    if (lastReconnectTime != -1 && System.currentTimeMillis() - lastReconnectTime > 2000) {
                        lastReconnectTime = System.currentTimeMillis();
                        if (autoReconnect()) {
                            if (zixiClient.reconnect()) {
                                lastReconnectTime = -1;
                            }
                        }
                    }
                }
            }

            // Releases a surface teardown caller that raised the flag after the last check inside
            // the loop, so it is not left waiting once the worker is gone.
            if (videoDecoderSurfaceLost) {
                logger.d(TAG, "Video teardown notify!");
                synchronized (videoDecoderLostSurfaceSyncPoint) {
                    videoDecoderSurfaceLost = false;
                    videoDecoderLostSurfaceSyncPoint.notifyAll();
                }
            }

            // handleDisconnect holds this monitor while it posts END_OF_QUEUE and then waits on
            // it, so this notify can run only after that wait has begun.
            synchronized (internalThreadTerminate) {
                internalThreadTerminate.notifyAll();
            }
            logger.i(TAG, "Done");
        }
    };

    /**
     * Messages logged before createInternalLog has run in the constructor are dropped, because
     * logger is still null.
     */
    private void logMessage(int level, String message) {
        if (logger != null) {
            logger.logMessage(level, TAG, message);
        }
    }

    private void plotStats() {
    }

    /**
     * Only a changed mode is stored and pushed to a live decoder; the stored value is also applied
     * each time a video decoder initializes.
     */
    private void handleSetDisplayMode(int mode) {
        if (mode != videoDecoderDisplayMode) {
            videoDecoderDisplayMode = mode;
            if (videoDecoder != null) {
                ((VideoDecoderV2) videoDecoder).setDisplayMode(videoDecoderDisplayMode);
            }
        }
    }

    /**
     * id indexes the list last reported by the stream, or is -1 for automatic. A request equal to
     * the current id is ignored, and so is an indexed request made before any list exists. Any
     * non-negative id must be within bitrates. The branches below only build a readable "old ->
     * new" log line.
     */
    private void handleSetCurrentBitrate(int id) {
        if (currentBitrateId != id && (id == -1 || bitrates != null)) {
            if (currentBitrateId == -1) {
                logMessage(4, "handleSetCurrentBitrate: auto  -> " + bitrates[id]);
            } else if (bitrates == null || currentBitrateId >= bitrates.length) {
                // the list the old id indexed was cleared or shortened since
                logMessage(4, "handleSetCurrentBitrate: #" + currentBitrateId + " -> " + (id == -1 ? "auto" : String.valueOf(bitrates[id])));
            } else if (id == -1) {
                logMessage(4, "handleSetCurrentBitrate: " + bitrates[currentBitrateId] + " -> auto");
            } else {
                logMessage(4, "handleSetCurrentBitrate: " + bitrates[currentBitrateId] + " -> " + bitrates[id]);
            }
            // The client is given the rate value, not the index, or -1 for automatic.
            // currentBitrateId changes only when a client exists. Example: with list {500, 1000}
            // and a last reported rate of 1000, id 1 sends 1000 and notifies
            // onStreamBitrateChanged(1000, list, 1) at once; id 0 sends 500 and sends no notice
            // here.
            if (zixiClient != null) {
                if (id != -1) {

                    zixiClient.setStreamBitrate(bitrates[id]);
                } else {
                    zixiClient.setStreamBitrate(id);
                }
                currentBitrateId = id;
                if (id != -1 && currentBitrate() == bitrates[id]) {
                    dispatcher.onStreamBitrateChanged(bitrates[id], bitrates, id);
                }
            }
        }
    }

    /**
     * Runs on the worker for each audio output format change. The first change creates the
     * renderer and gives it to an existing video decoder as its clock, replacing whatever
     * getStreamClock returned when that decoder was built. Later changes terminate and
     * reinitialize the same renderer object, so clock references held by decoders stay valid.
     * Output is always 16-bit PCM.
     */
    private void handleAudioDecoderOutputChanged(String mime, int channelCount, int sampleRate) {
        logMessage(4, "handleAudioDecoderOutputChanged ->");
        if (audioPlayer == null) {
            logMessage(4, "handleAudioDecoderOutputChanged: creating new audioplayer");
            audioPlayer = new AudioTrackWrap(logger);
            if (videoDecoder != null) {
                videoDecoder.setStreamClock(audioPlayer);
            }
        } else {
            logMessage(4, "handleAudioDecoderOutputChanged: creating terminating old player");
            audioPlayer.terminate();
        }

        audioPlayer.initialize(mime, channelCount, sampleRate, AudioFormat.ENCODING_PCM_16BIT);
        logMessage(4, "handleAudioDecoderOutputChanged: <-");
    }

    /**
     * Client callbacks only enqueue work, and all processing happens on the worker. Frame
     * callbacks raise the pending counter before the message becomes visible, so the worker's
     * decrement for that frame cannot come first.
     */
    private void createClientEventsHandler() {
        zixiClientEvents = new ZixiClientEvents() {
            @Override
            public void onSourceConnected() {
                if (workQueue != null) {
                    workQueue.add(OnSourceConnectedMessage.create());
                }
            }

            @Override
            public void onSourceDisconnected() {
                if (workQueue != null) {
                    workQueue.add(OnSourceDisconnectedMessage.create());
                }
            }

            @Override
            public void onConnectionLost() {
                if (workQueue != null) {
                    workQueue.add(OnConnectionLostMessage.create());
                }
            }

            @Override
            public void onConnectionRestored() {
                if (workQueue != null) {
                    workQueue.add(OnConnectionRestoredMessage.create());
                }
            }

            @Override
            public void onVideoFrame(byte[] data, int len, long pts, long dts) {
                if (workQueue != null) {
                    queueToVideo++;
                    workQueue.add(VideoFrameMessage.create(data, len, pts, dts));
                }
            }

            @Override
            public void onAudioFrame(byte[] data, int len, long pts) {
                if (workQueue != null) {
                    queueToAudio++;
                    workQueue.add(AudioFrameMessage.create(data, len, pts));
                }
            }

            @Override
            public void onVideoInfo(int codecId, byte[] vps, int vps_len, byte[] sps, int sps_len, byte[] pps, int pps_len, int width,
                                    int height, float fps) {
                if (workQueue != null) {
                    workQueue.add(VideoTrackChangedMessage.create(codecId, vps, vps_len, sps, sps_len, pps, pps_len, width, height, fps));
                }
            }

            @Override
            public void onAudioInfo(int codecId, int aot, int channelConfig, int sri, int sampleRate) {
                if (workQueue != null) {
                    workQueue.add(AudioTrackChangedMessage.create(codecId, aot, channelConfig, sri, sampleRate));
                }
            }

            @Override
            public void onStreamBitrateChanged(int currentBitrate, int[] availableBitrates) {
                if (workQueue != null) {
                    workQueue.add(StreamBitrateChangedMessage.create(currentBitrate, availableBitrates));
                }
            }

        };
    }

    /**
     * internalLog forwards client logging to logger. logger is built once, around a callback that
     * reads logCallbackHandler at call time, so a handler set later with setLogCallback takes
     * effect without rebuilding the logger. While that handler is null, the callback drops
     * messages.
     */
    private void createInternalLog() {
        internalLog = new ZixiLogEvents() {
            @Override
            public void logMessage(int level, String tag, String message) {
                if (logger != null) {
                    logger.logMessage(level, tag, message);
                }
            }
        };

        if (logger == null) {
            logger = new Logger(new ZixiLogEvents() {
                @Override
                public void logMessage(int level, String tag, String message) {
                    if (logCallbackHandler != null) {
                        logCallbackHandler.logMessage(level, tag, message);
                    }
                }
            });
        }
    }

    /**
     * Reuses an existing client; otherwise it picks ZixiClientV21 from API 21 (Lollipop) upward
     * and ZixiClientV19 below, passing the handler and the current auto-reconnect setting.
     * Resetting killInternalThread lets the next worker loop run.
     */
    private void createZixiClient() {
        killInternalThread = false;
        if (zixiClient == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                zixiClient = new ZixiClientV21(zixiClientEvents, autoReconnect(), playerHandler, internalLog);
            } else {
                zixiClient = new ZixiClientV19(zixiClientEvents, autoReconnect(), playerHandler, internalLog);
            }
        }
    }

    /**
     * Only drops the reference; handleDisconnect calls disconnect on the client before this.
     */
    private void destroyZixiClient() {
        zixiClient = null;
    }

    /**
     * The HandlerThread is started before getLooper is called, so the handler is bound to a
     * running looper. Event and log helpers are created before any connect request can be handled.
     */
    public ZixiPlayerImplV2(ZixiPlayerEvents playerEventHandler, Handler eventHandler) {
        dispatcher = new PlayerDispatcher(eventHandler, playerEventHandler);

        // working thread
        playerThread = new HandlerThread("ZixiPlayerThread");
        playerThread.start();
        playerHandler = new PlayerHandler(this, playerThread.getLooper());
        playerThreadKillLock = new Object();

        outputSurface = new OutputSurfaceHolder(surfaceEvents);

        videoDecoderCounters = new DecoderV2.DecoderSessionCounters();
        audioDecoderCounters = new DecoderV2.DecoderSessionCounters();

        createClientEventsHandler();
        createInternalLog();

        DecodersList.initialize();
    }

    /**
     * Runs on the handler thread. A null username or url fails with code 1 without contacting the
     * client, and any non-zero result from connect is passed to the listener. The queue is created
     * before connect is called, so callbacks raised while connecting are kept rather than dropped.
     */
    private void handleConnect(ConnectMessage connect) {
        createZixiClient();
        workQueue = new ConcurrentLinkedQueue<>();
        if (connect.username == null || connect.url == null) {
            // no worker thread is started, so a later disconnect must not wait on this queue
            workQueue = null;
            dispatcher.onFailedToConnect(connect.url, 1);
            return;
        }

        int result = zixiClient.connect(connect.url, connect.username, connect.password, connect.decKey, connect.latency);
        if (result != 0) {
            workQueue.clear();
            workQueue = null;
            dispatcher.onFailedToConnect(connect.url, result);
        } else {

            // Reset before the worker starts, so neither the worker nor listeners see the previous
            // session's list or index.
            bitrateSwitches = 0;
            bitrates = null;
            currentBitrate = -1;
            currentBitrateId = -1;

            internalThread = new Thread(internalWorker);
            internalThread.start();
            dispatcher.onConnected(connect.url);
        }
    }

    /**
     * Example: list {800, 1500, 3000} with current 1500 gives index 1; a rate not in the list
     * gives -1, and the loop stops at the first match. A null list clears the stored list but
     * leaves currentBitrate and bitrateSwitches unchanged.
     */
    private void handleStreamBitrateChanged(int[] bitrates, int currentBitrate) {
        logMessage(4, "handleStreamBitrateChanged - " + currentBitrate);

        if (dispatcher != null) {
            if (bitrates != null) {
                int bitrateId = -1;
                for (int x = 0; x < bitrates.length && bitrateId == -1; x++) {
                    if (bitrates[x] == currentBitrate) {
                        bitrateId = x;
                    }
                }

                bitrateSwitches++;

                this.bitrates = bitrates;
                this.currentBitrate = currentBitrate;

                dispatcher.onStreamBitrateChanged(currentBitrate, bitrates, bitrateId);
            } else {
                this.bitrates = null;
                dispatcher.onStreamBitrateChanged(currentBitrate, null, -1);
            }
        }
    }

    /**
     * Order matters: the client is stopped first so no new frames arrive, then the worker is
     * stopped and joined, and only then are the decoders and renderer terminated, because the
     * worker uses them until it exits. With no session, each step finds null and does nothing
     * beyond logging.
     */
    private void handleDisconnect() {
        logMessage(4, "handleDisconnect - start");
        if (zixiClient != null) {
            zixiClient.disconnect();
            destroyZixiClient();
            dispatcher.onDisconnected();
        }

        synchronized (internalThreadTerminate) {
            logMessage(3, "handleDisconnect - signaling - start");
            // A null queue means no worker is running for this session, so there is nothing to
            // wait for.
            if (workQueue != null) {
                workQueue.add(EndOfQueueMessage.create());
                try {
                    internalThreadTerminate.wait();
                    workQueue = null;
                } catch (InterruptedException ignored) {
                }
            }
            logMessage(3, "handleDisconnect - signaling - done");
        }

        if (internalThread != null) {
            logMessage(3, "handleDisconnect - internal - start");
            try {
                internalThread.join();
                internalThread = null;
            } catch (InterruptedException e) {
            }
            logMessage(3, "handleDisconnect - internal - done");
        }

        if (videoDecoder != null) {
            logMessage(3, "handleDisconnect - video decoder - start");
            videoDecoder.terminate();
            videoDecoder = null;
            logMessage(3, "handleDisconnect - video decoder - done");

            // A surface teardown that arrived after the worker stopped is released here, once the
            // decoder it was waiting on has been terminated.
            if (videoDecoderSurfaceLost) {
                logger.e(TAG, "handleDisconnect - Video surface teardown notify!");
                synchronized (videoDecoderLostSurfaceSyncPoint) {
                    videoDecoderSurfaceLost = false;
                    videoDecoderLostSurfaceSyncPoint.notifyAll();
                }
            }
        }

        if (audioDecoder != null) {
            logMessage(3, "handleDisconnect - audio decoder - start");
            audioDecoder.terminate();
            audioDecoder = null;
            logMessage(3, "handleDisconnect - audio decoder - done");
        }

        if (audioPlayer != null) {
            logMessage(3, "handleDisconnect - audio renderer - start");
            audioPlayer.terminate();
            audioPlayer = null;
            logMessage(3, "handleDisconnect - audio renderer - done");
        }
        logMessage(4, "handleDisconnect - done");
    }

    @Override
    public boolean connected() {
        // True only while a client exists and reports itself connected; false between sessions,
        // since destroyZixiClient drops the reference.
        return zixiClient != null && zixiClient.connected();
    }

    @Override
    public boolean autoReconnect() {
        return autoReconnect;
    }

    @Override
    public void setAutoReconnect(boolean autoReconnect) {
        // The value is stored for the next client creation and also pushed to a live client; the
        // worker reads autoReconnect() before every reconnect attempt.
        logMessage(4, "setAutoReconnect "+autoReconnect);
        if (this.autoReconnect != autoReconnect) {
            this.autoReconnect = autoReconnect;
            if (zixiClient != null) {
                logMessage(3, "setAutoReconnect , session active");
                zixiClient.setAutoReconnect(autoReconnect);
            }
        }
        logMessage(4, "setAutoReconnect "+autoReconnect+" done");
    }

    @Override
    public ZixiPlayerSessionStatistics getSessionInfo() {
        return statistics;
    }

    @Override
    public void connect(String url, String username, String password, String decKey, int latency) {
        playerHandler.connect(url, username, password, decKey, latency);
    }

    @Override
    public void disconnect() {
        playerHandler.disconnect();
    }

    @Override
    public void setSurface(Object surface) {
        // The holder was built with surfaceEvents, which is how a later surface teardown reaches
        // onSurfaceTeardown.
        outputSurface.set(surface);
    }

    @Override
    public void surfaceTeardown() {
    }

    @Override
    public String version() {
        return ZixiClient.getVersion();
    }

    @Override
    public int[] availableBitrates() {
        // Returns the stored array itself, the same one the stream reported; null until a list has
        // been reported.
        return bitrates;
    }

    @Override
    public void setCurrentBitrate(int bitrate) {
        // Takes effect only during a session: with no work queue the request is dropped. The
        // argument is an index into availableBitrates(), or -1 for automatic.
        if (workQueue != null) {
            workQueue.add(SetCurrentBitrateMessage.create(bitrate));
        }
    }

    @Override
    public int currentBitrate() {
        // The rate last reported by the stream, or -1 before any report in this session.
        return currentBitrate;
    }

    @Override
    public void release() {
        // Blocks the caller until the handler thread has stopped. A disconnect posted first runs
        // before the release message because the handler processes messages in order; the lock
        // then pairs with the MSG_ID_RELEASE branch before the thread is joined.
        logMessage(4, "release >>");
        if (zixiClient != null) {
            logMessage(3, "release - disconnecting");
            playerHandler.disconnect();
        }
        if (playerHandler != null && playerThread != null) {
            synchronized (playerThreadKillLock) {
                playerHandler.release();
                try {
                    logMessage(3, "release - wait");
                    playerThreadKillLock.wait();
                    logMessage(3, "release - joining");
                    playerThread.join();
                    logMessage(3, "release - joined");
                } catch (InterruptedException e) {

                }
            }
        }
        logMessage(4, "release <<");
    }

    @Override
    public void setLogCallback(ZixiLogEvents logHandler) {
        logCallbackHandler = logHandler;
    }

    @Override
    public boolean setDisplayMode(int mode) {
        // Only modes 0 and 1 are accepted. With no active work queue a valid mode is dropped, yet
        // true is still returned.
        if (mode == 1 || mode == 0) {
            if (workQueue != null) {
                workQueue.add(SetDisplayModeMessage.create(mode));
            }
        } else {
            logMessage(5, "display mode is not ZixiPlayer.DISPLAY_MODE_FIT or ZixiPlayer.DISPLAY_MODE_CROP");
            return false;
        }
        return true;
    }

    @Override
    public long getCurrentPTS90Khz() {
        if (audioPlayer != null) {
            long clock = audioPlayer.now(0L);
            // Example: a clock value of 27,000,000 becomes 90,000, one second in 90 kHz ticks. A
            // -1 from the renderer is returned unchanged, as is -1 when no renderer exists.
            if (clock != -1) {
                // scale the audio clock down to 90 kHz ticks
                clock = clock / 300;
            }
            return clock;
        }
        return -1;
    }
}
