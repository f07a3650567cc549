/*
 * Pairs a stream with the action it went through and an optional error; StreamPlayer builds one
 * per reported change and hands it to its listener.
 */
package com.quariren.android.widget.player.status

import com.quariren.android.widget.player.exception.PlaybackException
import com.quariren.sdk.model.StreamEntity

class PlaybackEvent(
        private val mediaContent: StreamEntity,
        val action: PlaybackAction,
        val error: PlaybackException? = null
) {
    /**
     * Equal only when stream, action and error all match; a null error matches only another null
     * error.
     */
    override fun equals(other: Any?) =
            this === other || other is PlaybackEvent && mediaContent == other.mediaContent &&
                    action == other.action &&
                    error == other.error

    override fun hashCode(): Int {
        var result = mediaContent.hashCode()
        result = 31 * result + action.hashCode()
        result = 31 * result + (error?.hashCode() ?: 0)
        return result
    }

    override fun toString() = "PlaybackEvent(mediaContent=$mediaContent, action=$action, error=$error)"
}
