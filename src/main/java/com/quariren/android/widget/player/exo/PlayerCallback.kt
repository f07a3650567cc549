/*
 * Receives the controller's state actions, displayed video sizes, seek positions and player
 * errors; onPositionChanged does nothing by default.
 */
package com.quariren.android.widget.player.exo

import com.google.android.exoplayer2.ExoPlaybackException
import com.quariren.android.widget.player.status.PlaybackAction

internal interface PlayerCallback {
    fun onPlaybackAction(action: PlaybackAction)
    fun onVideoSizeChanged(width: Int, height: Int, rotationDegrees: Int)
    fun onPositionChanged(position: Long) {}
    fun onPlaybackError(error: ExoPlaybackException?)
}
