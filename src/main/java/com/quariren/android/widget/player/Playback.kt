/*
 * Contract for one concrete player: loading a StreamEntity, transport controls, position and
 * duration queries, a View to mount and a Player control handle. PlaybackManager mounts getView()
 * in a container before calling load, then applies the Configuration. Events leave the player
 * through EventListener.
 */
package com.quariren.android.widget.player

import android.view.View
import com.quariren.android.widget.player.status.PlaybackEvent
import com.quariren.sdk.model.StreamEntity

interface Playback {
    fun load(stream: StreamEntity, autoPlay: Boolean)

    fun isPlaying(): Boolean

    fun isPaused(): Boolean

    fun getDuration(): Long
    fun getCurrentPosition(): Long
    fun getVideoFrame(): VideoFrame?

    fun setConfiguration(configuration: Configuration)

    fun getView(): View

    fun getControls() : Player

    fun play()

    fun pause()

    fun stop()

    fun release()

    fun seekTo(cPosition: Long)

    interface EventListener {
        fun onEvent(event: PlaybackEvent)
    }

    /**
     * Size and rotation of the current frame. The all-zero default is what PlaybackManager returns
     * when it has no player, and isEmpty counts any zero dimension as empty.
     */
    class VideoFrame(@JvmField val width: Int = 0, @JvmField val height: Int = 0, @JvmField val rotation: Int = 0) {
        fun isEmpty() = width == 0 || height == 0

        /**
         * A zero width or height yields 0f instead of Infinity or NaN; 1920x1080 gives about 1.78.
         */
        fun getAspectRatio() = if (width == 0 || height == 0) 0f else width.toFloat() / height.toFloat()

        override fun equals(o: Any?): Boolean {
            if (this === o) return true
            if (o !is VideoFrame) return false

            if (width != o.width) return false
            if (height != o.height) return false
            return rotation == o.rotation
        }

        override fun hashCode(): Int {
            var result = width
            result = 31 * result + height
            result = 31 * result + rotation
            return result
        }

        override fun toString(): String {
            return "VideoFrame(width=$width, height=$height, rotation=$rotation)"
        }
    }

    /**
     * Scale mode carried as a plain Int and compared by value; PlaybackConfiguration fills it with
     * an enum ordinal.
     */
    class Configuration(val scaleMode: Int) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Configuration) return false

            if (scaleMode != other.scaleMode) return false

            return true
        }

        override fun hashCode(): Int {
            return scaleMode
        }

        override fun toString(): String {
            return "Configuration(scaleMode=$scaleMode)"
        }
    }
}
