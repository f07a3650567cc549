/*
 * Sizes a SurfaceView to the video it shows. Setting videoFrame or scaleMode asks for a new layout
 * only when the value really changes, and onMeasure then sets the final size. A frame with zero
 * width or height shrinks the view to one pixel square. Scale mode 0 uses the exact size from
 * fitVideoFrame, and any other mode keeps the size the parent gave.
 */
package com.quariren.android.widget.player.view

import android.content.Context
import android.util.AttributeSet
import android.view.SurfaceView
import android.view.View
import com.quariren.android.network2.fitVideoFrame
import com.quariren.android.widget.player.Playback

/**
 * A custom implementation of the [SurfaceView]
 */
class PlaybackSurfaceView @JvmOverloads constructor(context: Context,
                                                    attrs: AttributeSet? = null,
                                                    defStyleAttr: Int = 0)
    : SurfaceView(context, attrs, defStyleAttr) {

    /**
     * Video frame size
     */
    var videoFrame: Playback.VideoFrame = Playback.VideoFrame()
        set(value) {
            if (field != value) {
                field = value
                requestLayout()
            }
        }

    /**
     * Scale mode, `0` fits the video frame into the view
     */
    var scaleMode = 0
        set(value) {
            if (field != value) {
                field = value
                requestLayout()
            }
        }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // This first pass sets the parent-given size, which the branches below may replace.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val videoFrame = videoFrame
        // we need this check because of the initial values
        if (videoFrame.width == 0 || videoFrame.height == 0) {
            val w = 1
            val h = 1
            super.onMeasure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY))
        } else if (scaleMode == 0) {
            // fitVideoFrame returns floats that toInt truncates, so a fitted width of 359.8
            // becomes 359 pixels.
            val (fittedWidth, fittedHeight) = fitVideoFrame(videoFrame)
            super.onMeasure(View.MeasureSpec.makeMeasureSpec(fittedWidth.toInt(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(fittedHeight.toInt(), View.MeasureSpec.EXACTLY))
        }
    }

}
