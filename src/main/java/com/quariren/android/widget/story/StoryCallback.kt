package com.quariren.android.widget.story

import com.quariren.android.widget.player.exception.PlaybackException

/**
 * Every method has an empty default, so implementers override only what they need. NoOpCallback is
 * the default listener.
 */
interface StoryCallback {
    /**
     * Called when playback starts
     */
    fun onStarted() {}

    /**
     * Called in case of some errors
     */
    fun onError(error: PlaybackException) {}

    /**
     * Called when loading or buffering starts (`true`) or ends (`false`)
     */
    fun onPlayingChanged(playing: Boolean) {}

    /**
     * Called on progress change with updated progress position and full duration
     */
    fun onProgress(position: Long, duration: Long) {}

    /**
     * No operation callback instance
     */
    object NoOpCallback : StoryCallback
}
