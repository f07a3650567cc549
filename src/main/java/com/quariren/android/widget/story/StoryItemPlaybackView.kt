package com.quariren.android.widget.story

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout

class StoryItemPlaybackView @JvmOverloads constructor(context: Context,
                                                      attrs: AttributeSet? = null,
                                                      defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * The item is created from the mode and callback in effect at creation. Changing either later
     * only affects the next item.
     */
    private var storyItem: StoryItem2? = null
    // Current media type: 0 - none, 1 - image, 3 - video
    private var mediaType: Int = 0
        set(value) {
            // Loading the same media type again reuses the current item and only calls load on it.
            // A new type releases the old item first.
            if (field != value) {
                detachItem()

                field = value
                createItem(field)
            }
        }

    /**
     * Returns selected operation mode
     */
    var mode: StoryViewMode = StoryViewMode.PREVIEW

    /**
     * Sets the status callback listener
     */
    var callback: StoryCallback = StoryCallback.NoOpCallback

    /**
     * Loads the content to holder, with custom duration if given
     */
    @JvmOverloads
    fun load(mediaType: Int, uri: Uri, duration: Long = -1L) {
        // The type must be set before loading, because the setter is what creates the item that
        // load is called on.
        this.mediaType = mediaType
        storyItem?.load(uri, duration)
    }

    fun play() = storyItem?.play() ?: Unit

    fun pause() = storyItem?.pause() ?: Unit

    /**
     * Unlike play and pause, this returns null when there is no item instead of Unit.
     */
    fun stop() = storyItem?.stop()

    fun clear() {
        // Setting type 0 detaches and releases the current item and leaves the view empty.
        mediaType = 0
    }

    @SuppressLint("SwitchIntDef")
    private fun createItem(type: Int) {
        // Only 0, 1 and 3 are accepted; any other type throws.
        val item = when (type) {
            1 -> StoryImageItem(context, mode, callback)
            3 -> VideoStoryItem(context, mode, callback)
            0 -> null
            else -> throw UnsupportedOperationException("This media type ($type) is not supported")
        }

        if (item != null) {
            val view = item.getView()
            // We need to center view by default
            val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER)
            if (view == this) throw IllegalStateException("There is an attempt at attaching a view to itself!")
            // check if we don't have this view in our container, otherwise - attach it
            val viewGroupParent = view.parent as? ViewGroup
            // A view that already has another parent must be removed from it first, or addView
            // would throw.
            if (viewGroupParent != null) {
                if (viewGroupParent != this) {
                    viewGroupParent.removeView(view)
                    addView(view, params)
                } // else, skip that case, it's already here
            } else {
                addView(view, params)
            }
        } // else, nothing to show

        storyItem = item
    }

    private fun detachItem() {
        // The view is removed from whatever parent holds it before the item is released.
        storyItem?.let {
            val view = it.getView()
            (view.parent as? ViewGroup)?.removeView(view)
            it.release()
        }
        storyItem = null
    }
}
