// Stand-in for ExoPlayer 2.8 SimpleExoPlayer: a player without decoders; a prepared source goes buffering, ready, then ended after its duration (one of unknown length plays until paused, stopped or released), reported to listeners on the player's looper.
package com.google.android.exoplayer2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceView;
import android.view.TextureView;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.video.VideoListener;

import java.util.concurrent.CopyOnWriteArraySet;

public class SimpleExoPlayer implements Player {
    private static final long TIME_UNSET = Long.MIN_VALUE + 1;

    private final Handler handler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
    private final CopyOnWriteArraySet<Player.EventListener> listeners = new CopyOnWriteArraySet<>();
    private final CopyOnWriteArraySet<VideoListener> videoListeners = new CopyOnWriteArraySet<>();
    private final Runnable endRunnable = this::onEnd;
    private boolean playWhenReady;
    private int playbackState = STATE_IDLE;
    private int repeatMode;
    private int videoScalingMode = 1;
    private long durationMs = TIME_UNSET;
    private long positionMs;
    private long positionTime;
    private int preparation;

    SimpleExoPlayer(Context context) {
    }

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(Player.EventListener listener) {
        listeners.remove(listener);
    }

    public void addVideoListener(VideoListener listener) {
        videoListeners.add(listener);
    }

    public void removeVideoListener(VideoListener listener) {
        videoListeners.remove(listener);
    }

    /**
     * Ignored: no frames are drawn to the view, and onRenderedFirstFrame is never called.
     */
    public void setVideoTextureView(TextureView textureView) {
    }

    public void setVideoSurfaceView(SurfaceView surfaceView) {
    }

    public void setRepeatMode(int repeatMode) {
        if (this.repeatMode != repeatMode) {
            this.repeatMode = repeatMode;
            for (Player.EventListener listener : listeners) {
                listener.onRepeatModeChanged(repeatMode);
            }
        }
    }

    public void setVideoScalingMode(int videoScalingMode) {
        // Stored but not used here.
        this.videoScalingMode = videoScalingMode;
    }

    public int getPlaybackState() {
        return playbackState;
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public long getDuration() {
        return durationMs;
    }

    public long getCurrentPosition() {
        if (playbackState == STATE_READY && playWhenReady) {
            // Position is wall-clock time since the last anchor, capped at the duration, not
            // decoded media time.
            return clamp(positionMs + SystemClock.elapsedRealtime() - positionTime);
        }
        return positionMs;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            anchorPosition(getCurrentPosition());
            this.playWhenReady = playWhenReady;
            scheduleEnd();
            notifyState();
        }
    }

    public void prepare(final MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        final int id = ++preparation;
        handler.removeCallbacks(endRunnable);
        if (resetPosition) {
            anchorPosition(0);
        }
        durationMs = TIME_UNSET;
        playbackState = STATE_BUFFERING;
        notifyState();
        for (Player.EventListener listener : listeners) {
            listener.onLoadingChanged(true);
        }
        new Thread(() -> {
            // Only metadata is read here, on a thread of its own, and the player goes ready as
            // soon as it returns; nothing is buffered or decoded.
            final long[] info = mediaSource.readInfo();
            handler.post(() -> onPrepared(id, info));
        }, "ExoPlayer:Loader").start();
    }

    private void onPrepared(int id, long[] info) {
        if (id != preparation || playbackState != STATE_BUFFERING) {
            return;
        }
        durationMs = info[0] > 0 ? info[0] : TIME_UNSET;
        for (Player.EventListener listener : listeners) {
            listener.onLoadingChanged(false);
        }
        if (info[1] > 0 && info[2] > 0) {
            for (VideoListener listener : videoListeners) {
                listener.onVideoSizeChanged((int) info[1], (int) info[2], (int) info[3], 1f);
            }
        }
        anchorPosition(clamp(positionMs));
        playbackState = STATE_READY;
        scheduleEnd();
        notifyState();
    }

    public void seekTo(long positionMs) {
        // A seek moves the position at once without buffering, except from ended, which passes
        // through buffering for one looper turn.
        anchorPosition(Math.max(0, clamp(positionMs)));
        if (playbackState == STATE_ENDED) {
            playbackState = STATE_BUFFERING;
            notifyState();
            final int id = preparation;
            handler.post(() -> {
                if (id == preparation && playbackState == STATE_BUFFERING) {
                    playbackState = STATE_READY;
                    scheduleEnd();
                    notifyState();
                }
            });
        } else {
            scheduleEnd();
        }
        handler.post(() -> {
            for (Player.EventListener listener : listeners) {
                listener.onSeekProcessed();
            }
        });
    }

    public void stop() {
        preparation++;
        handler.removeCallbacks(endRunnable);
        anchorPosition(getCurrentPosition());
        if (playbackState != STATE_IDLE) {
            playbackState = STATE_IDLE;
            notifyState();
        }
    }

    public void release() {
        preparation++;
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
        videoListeners.clear();
        playbackState = STATE_IDLE;
    }

    private void onEnd() {
        // Any nonzero repeat mode loops the whole source here, with no difference between one and
        // all.
        if (repeatMode != 0 && durationMs > 0) {
            anchorPosition(0);
            scheduleEnd();
            for (Player.EventListener listener : listeners) {
                listener.onPositionDiscontinuity(0);
            }
            return;
        }
        anchorPosition(durationMs);
        playbackState = STATE_ENDED;
        notifyState();
    }

    private void anchorPosition(long position) {
        positionMs = position;
        positionTime = SystemClock.elapsedRealtime();
    }

    private long clamp(long position) {
        return durationMs != TIME_UNSET ? Math.min(position, durationMs) : position;
    }

    private void scheduleEnd() {
        handler.removeCallbacks(endRunnable);
        if (playbackState == STATE_READY && playWhenReady && durationMs != TIME_UNSET) {
            handler.postDelayed(endRunnable, Math.max(0, durationMs - positionMs));
        }
    }

    private void notifyState() {
        for (Player.EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }
}
