/*
 * Carries a frame size change as the new and the previous frame; equality and hash combine both in
 * order, so a change from A to B differs from B to A.
 */
package com.quariren.android.widget.player.status

import com.quariren.android.widget.player.Playback

internal class FrameSizeAction(val newFrame: Playback.VideoFrame, private val oldFrame: Playback.VideoFrame) : PlaybackAction(7) {
    override fun equals(other: Any?) =
            this === other || other is FrameSizeAction && newFrame == other.newFrame && oldFrame == other.oldFrame

    override fun hashCode(): Int {
        var result = newFrame.hashCode()
        result = 31 * result + oldFrame.hashCode()
        return result
    }

    override fun toString() = "FrameSize(newFrame=$newFrame, oldFrame=$oldFrame)"
}
