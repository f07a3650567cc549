/*
 * Turns each player event into a Runnable posted to the client's Handler, so listener calls run on
 * that handler's thread rather than the caller's. Arguments are captured at the moment of the
 * call.
 */
package com.velnorel.playersdk;

import android.os.Handler;

/**
 * Posts the player's events to the client's handler.
 */
class PlayerDispatcher {
    private final Handler handler;
    private final ZixiPlayerEvents events;

    PlayerDispatcher(Handler handler, ZixiPlayerEvents events) {
        this.handler = handler;
        this.events = events;
    }

    /**
     * With no listener or no handler, every event is silently dropped. Both fields are final, so
     * this holds for the object's whole life.
     */
    private void post(Runnable runnable) {
        if (events != null && handler != null) {
            handler.post(runnable);
        }
    }

    void onConnected(final String url) {
        post(() -> events.onConnected(url));
    }

    void onFailedToConnect(final String url, final int code) {
        post(() -> events.onFailedToConnect(url, code));
    }

    void onDisconnected() {
        post(() -> events.onDisconnected());
    }

    void onReconnecting() {
        post(() -> events.onReconnecting());
    }

    void onReconnected() {
        post(() -> events.onReconnected());
    }

    void onPlaybackStarted() {
        post(() -> events.onPlaybackStarted());
    }

    void onVideoFormatChanged(final String mime, final int width, final int height) {
        post(() -> events.onVideoFormatChanged(mime, width, height));
    }

    void onAudioFormatChanged(final String mime, final int channelCount, final int sampleRate) {
        post(() -> events.onAudioFormatChanged(mime, channelCount, sampleRate));
    }

    /**
     * The array is captured by reference, so the listener sees any change made to it before the
     * posted Runnable runs.
     */
    void onStreamBitrateChanged(final int bitrate, final int[] bitrates, final int bitrateId) {
        post(() -> events.onStreamBitrateChanged(bitrate, bitrates, bitrateId));
    }
}
