/*
 * Shows a story image in a StoryImageView and, after Picasso loads it, runs a StoryTimer that
 * reports progress to the StoryCallback. The timer lives in the view's tag, so pause, play and
 * stop act on the timer from the last successful load. release cancels the pending request and
 * drops the timer.
 */
package com.quariren.android.widget.story

import android.content.Context
import android.net.Uri
import com.squareup.picasso.Callback
import com.quariren.android.avatar.PicassoHolder
import com.quariren.android.widget.StoryImageView
import com.quariren.android.widget.story.timer.StoryTimer

internal class StoryImageItem(context: Context,
                              private val mode: StoryViewMode,
                              private val callback: StoryCallback
) : StoryItem2 {

    private val imageView = StoryImageView(context)

    override fun getView() = imageView

    private var tracker: StoryTimer?
        get() = imageView.tag as? StoryTimer
        set(value) {
            imageView.tag = value
        }

    override fun load(uri: Uri, duration: Long) {
        val picasso = PicassoHolder.getPicasso()

        // calling full stop
        stop()

        // Loading is reported as started here and as ended in either Picasso callback.
        callback.onPlayingChanged(true)
        if (mode == StoryViewMode.PREVIEW)
            // In PREVIEW mode the cached copy is dropped so the image is fetched again.
            picasso.invalidate(uri)
        picasso.load(uri).into(imageView, object : Callback {
            override fun onSuccess() {
                callback.onPlayingChanged(false)
                // A duration of zero or less means the timer has no practical end.
                val realDuration = if (duration > 0) duration else Long.MAX_VALUE

                val timer = StoryTimer(realDuration, callback)
                timer.start()
                tracker = timer
            }

            override fun onError(e: Exception?) {
                callback.onPlayingChanged(false)
                callback.onProgress(0, 0)
            }
        })
    }

    override fun pause() = tracker?.stop() ?: Unit

    override fun play() = tracker?.start() ?: Unit

    override fun stop() = tracker?.stop() ?: Unit

    override fun release() {
        PicassoHolder.getPicasso().cancelRequest(imageView)
        stop()
        tracker = null
    }
}
