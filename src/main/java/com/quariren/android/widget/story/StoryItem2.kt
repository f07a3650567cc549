package com.quariren.android.widget.story

import android.net.Uri
import android.view.View

/**
 * load may be called more than once on the same instance. StoryItemPlaybackView calls release when
 * it detaches the item.
 */
internal interface StoryItem2 {
    /**
     * Loads custom media, e.g. image or video
     */
    fun load(uri: Uri, duration: Long)

    /**
     * Returns a view with media
     */
    fun getView(): View

    /**
     * Pauses current playback or stops timer
     */
    fun pause()

    /**
     * Starts video playback or timer
     */
    fun play()

    /**
     * Stops video playback or timer
     */
    fun stop()

    /**
     * Stops any operation and cleans state
     */
    fun release()
}
