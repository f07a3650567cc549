package com.quariren.android.widget.player.exception

/** Category for exceptions occurred during rendering. */
class RenderPlaybackException(cause: Throwable? = null) : PlaybackException("", cause)
