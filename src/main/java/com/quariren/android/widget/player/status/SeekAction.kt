/*
 * Seek action with a public target time; equality and hash follow that time alone.
 */
package com.quariren.android.widget.player.status

internal class SeekAction(val time: Long) : PlaybackAction(5) {
    override fun equals(other: Any?) = this === other || other is SeekAction && time == other.time

    override fun hashCode() = time.hashCode()

    override fun toString() = "Seek(time=$time)"
}
