/*
 * Sealed RuntimeException root for playback failure categories, each with an optional cause.
 */
package com.quariren.android.widget.player.exception

sealed class PlaybackException(
        message: String,
        cause: Throwable?
) : RuntimeException(message, cause)
