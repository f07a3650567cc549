/*
 * Pause action holding a time; equal only to another PauseAction with the same time, hashed by it.
 */
package com.quariren.android.widget.player.status

internal class PauseAction(private val time: Long) : PlaybackAction(3) {
    override fun equals(other: Any?) = this === other || other is PauseAction && time == other.time

    override fun hashCode() = time.hashCode()

    override fun toString() = "Pause(time=$time)"
}
