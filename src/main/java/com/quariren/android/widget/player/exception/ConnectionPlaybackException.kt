package com.quariren.android.widget.player.exception

/** Category for exceptions occurred when connecting to a media. */
class ConnectionPlaybackException(cause: Throwable? = null) : PlaybackException("", cause)
