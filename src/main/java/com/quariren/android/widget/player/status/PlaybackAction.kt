package com.quariren.android.widget.player.status

/**
 * Player state change reported through a [PlaybackEvent].
 */
sealed class PlaybackAction(val actionId: Int) {
    /**
     * Equal only for the same concrete class and actionId; subclasses with fields add their own
     * checks.
     */
    override fun equals(other: Any?) = this === other || javaClass == other?.javaClass &&
            actionId == (other as PlaybackAction).actionId

    override fun hashCode() = actionId
}
