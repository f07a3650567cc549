package com.quariren.android.widget.player.exception

/** Generic unexpected occurred exceptions. */
class UnexpectedPlaybackException(cause: Throwable? = null) : PlaybackException("", cause)
