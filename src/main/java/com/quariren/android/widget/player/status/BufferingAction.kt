/*
 * Signals buffering start or end; instances with the same isStarted are equal, so StreamPlayer
 * drops back-to-back repeats.
 */
package com.quariren.android.widget.player.status

internal class BufferingAction(val isStarted: Boolean) : PlaybackAction(6) {
    override fun equals(other: Any?) = this === other || other is BufferingAction && isStarted == other.isStarted

    override fun hashCode() = if (isStarted) 1 else 0

    override fun toString() = "Buffering(isStarted=$isStarted)"
}
