/*
 * Feeds decoded PCM to an AudioTrack and reports the play position as stream time. handleBuffer
 * copies each buffer into a queue. A writer thread started by initialize drains that queue into
 * the track and records, per buffer, the frame where it starts and its pts. now() maps the track's
 * playback head to pts through those marks. initialize must run before handleBuffer, and terminate
 * stops the thread and frees the track.
 */
package com.velnorel.playersdk.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import com.velnorel.playersdk.ZixiLogEvents;
import com.velnorel.playersdk.decodersv2.StreamClock;

import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Plays decoded PCM through an AudioTrack on its own thread and serves as the stream clock: now()
 * is the pts (27 MHz ticks) of the sample being played, -1 before the first one.
 */
@SuppressWarnings("deprecation")
public class AudioTrackWrap implements StreamClock {
    private static final String TAG = "AudioTrackWrap";
    /**
     * 27 MHz ticks per second, used to turn played frames into pts units.
     */
    private static final long PTS_CLOCK_HZ = 27000000L;

    public static class AudioQueueStats {
        public int current;
        public int min;
        public int max;
        public float playbackRatio;
    }

    private static final class PcmBuffer {
        final byte[] data;
        final long pts;

        PcmBuffer(byte[] data, long pts) {
            this.data = data;
            this.pts = pts;
        }
    }

    private final ZixiLogEvents log;
    private final LinkedBlockingQueue<PcmBuffer> queue = new LinkedBlockingQueue<>();
    /**
     * {first frame written, pts of that frame} for each buffer whose play-out has not passed.
     */
    private final ArrayDeque<long[]> marks = new ArrayDeque<>();
    private AudioTrack track;
    private Thread writer;
    private volatile boolean running;
    private int sampleRate;
    private int frameSize;
    /**
     * Frames handed to the track in this session. Once the thread runs, only the writer changes
     * it, and each mark takes its start frame from it.
     */
    private long framesWritten;
    /**
     * Extremes of the queue length since the last getQueueStats call; MAX_VALUE means no sample
     * yet.
     */
    private int queueMin = Integer.MAX_VALUE, queueMax;

    public AudioTrackWrap(ZixiLogEvents log) {
        this.log = log;
    }

    private void logMessage(int level, String message) {
        if (log != null) {
            log.logMessage(level, TAG, message);
        }
    }

    public void initialize(String mime, int channelCount, int sampleRate, int encoding) {
        logMessage(Log.INFO, "initialize " + mime + " " + channelCount + " ch " + sampleRate + " Hz");
        this.sampleRate = sampleRate;
        // Bytes per frame: one per channel for 8-bit PCM, two otherwise, so stereo 16-bit gives 4.
        this.frameSize = channelCount * (encoding == AudioFormat.ENCODING_PCM_8BIT ? 1 : 2);
        int channelMask = channelCount == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
        // At least a fifth of a second of audio. For example, 44100 Hz mono 16-bit gives 44100 * 2
        // / 5 = 17640 bytes, unless the platform minimum is larger.
        int bufferSize = Math.max(AudioTrack.getMinBufferSize(sampleRate, channelMask, encoding), sampleRate * frameSize / 5);
        track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelMask, encoding, bufferSize, AudioTrack.MODE_STREAM);
        framesWritten = 0;
        synchronized (marks) {
            marks.clear();
        }
        track.play();
        running = true;
        writer = new Thread(this::writeLoop, "AudioTrackWrap");
        writer.start();
    }

    private void writeLoop() {
        while (running) {
            PcmBuffer buffer;
            try {
                buffer = queue.poll(10, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                break;
            }
            if (buffer == null) {
                continue;
            }
            synchronized (marks) {
                // The mark goes in before the write, so now() can place this buffer's frames as
                // soon as they start playing.
                marks.add(new long[]{framesWritten, buffer.pts});
            }
            int written = track.write(buffer.data, 0, buffer.data.length);
            if (written > 0) {
                framesWritten += written / frameSize;
            }
        }
    }

    /**
     * Copies len bytes from offset, since the decoder reuses its buffer.
     */
    public void handleBuffer(ByteBuffer frame, long pts, int offset, int len) {
        if (track == null || frame == null || len <= 0) {
            return;
        }
        byte[] data = new byte[len];
        // duplicate() gives an independent position over the same bytes, so the caller's buffer
        // position does not move.
        ByteBuffer source = frame.duplicate();
        source.position(offset);
        source.get(data, 0, len);
        queue.add(new PcmBuffer(data, pts));
        int size = queue.size();
        queueMin = Math.min(queueMin, size);
        queueMax = Math.max(queueMax, size);
    }

    @Override
    public long now(long framePtsUs) {
        AudioTrack current = track;
        if (current == null || sampleRate <= 0) {
            return -1;
        }
        // The head is read as an unsigned 32-bit frame count, so it keeps growing past the int
        // maximum.
        long head = current.getPlaybackHeadPosition() & 0xffffffffL;
        synchronized (marks) {
            // Drops the oldest mark while the next one has already started playing. With marks at
            // frames 0 and 1000 and a head of 1500, the first mark is dropped and frame 1000's
            // mark is used.
            while (marks.size() > 1) {
                Iterator<long[]> it = marks.iterator();
                it.next();
                if (it.next()[0] > head) {
                    break;
                }
                marks.poll();
            }
            long[] mark = marks.peek();
            if (mark == null || mark[0] > head) {
                return -1;
            }
            // Example at 48000 Hz: mark {48000, 2700000} and head 72000 give 2700000 + 24000 *
            // 27000000 / 48000 = 16200000.
            return mark[1] + (head - mark[0]) * PTS_CLOCK_HZ / sampleRate;
        }
    }

    /**
     * Queue sizes in buffers; min and max are over the time since the last call.
     */
    public AudioQueueStats getQueueStats() {
        AudioQueueStats stats = new AudioQueueStats();
        stats.current = queue.size();
        // No buffer arrived since the last call, so min falls back to the current size.
        stats.min = queueMin == Integer.MAX_VALUE ? stats.current : queueMin;
        stats.max = Math.max(queueMax, stats.current);
        stats.playbackRatio = track != null && sampleRate > 0 ? (float) track.getPlaybackRate() / sampleRate : 1f;
        queueMin = Integer.MAX_VALUE;
        queueMax = 0;
        return stats;
    }

    public void terminate() {
        logMessage(Log.INFO, "terminate");
        running = false;
        if (writer != null) {
            // The interrupt makes poll throw, so the writer leaves its loop at once and join
            // returns.
            writer.interrupt();
            try {
                writer.join();
            } catch (InterruptedException ignored) {
            }
            writer = null;
        }
        if (track != null) {
            try {
                // stop() can throw IllegalStateException on a track that is not initialized;
                // release still follows.
                track.stop();
            } catch (IllegalStateException ignored) {
            }
            track.release();
            track = null;
        }
        queue.clear();
        synchronized (marks) {
            marks.clear();
        }
    }
}
