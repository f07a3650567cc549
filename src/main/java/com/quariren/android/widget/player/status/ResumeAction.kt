/*
 * Resume action holding a time; equal only to another ResumeAction with the same time.
 */
package com.quariren.android.widget.player.status

internal class ResumeAction(private val time: Long) : PlaybackAction(4) {
    override fun equals(other: Any?) = this === other || other is ResumeAction && time == other.time

    override fun hashCode() = time.hashCode()

    override fun toString() = "Resume(time=$time)"
}
