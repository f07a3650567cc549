package com.quariren.android.widget.player.view

import android.content.Context
import android.graphics.Matrix
import android.util.AttributeSet
import android.view.TextureView
import com.quariren.android.network2.coverVideoFrame
import com.quariren.android.network2.fitVideoFrame
import com.quariren.android.widget.player.Playback

/**
 * A custom implementation of the [TextureView]
 */
class PlaybackTextureView @JvmOverloads constructor(context: Context,
                                                    attrs: AttributeSet? = null,
                                                    defStyleAttr: Int = 0)
    : TextureView(context, attrs, defStyleAttr) {

    /**
     * A temporary object that is used for the canvas transformation
     */
    private val matrix = Matrix()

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
     * Scale mode, `0` fits the video frame into the view, `1` covers the view with it
     */
    var scaleMode = 0
        set(value) {
            if (field != value) {
                field = value
                requestLayout()
            }
        }


    /**
     * The stretch is applied through setTransform on the full-size view rather than by resizing
     * it. For example, a 1080x1920 view fitting a 1080x608 frame gets scaleX 1 and scaleY 608/1920
     * ≈ 0.317.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)

        val viewWidth = measuredWidth.toFloat()
        val viewHeight = measuredHeight.toFloat()
        var centerX = 0f
        var centerY = 0f

        // First, we define the scale factor that we are going to apply;
        // an empty video frame is scaled down to nothing
        var scaleX = 0f
        var scaleY = 0f
        val videoFrame = videoFrame
        // True for an empty frame, which keeps both scales at 0 and the pivot at 0,0.
        val rotationNeed = videoFrame.width == 0 || videoFrame.height == 0

        if (!rotationNeed) {
            // we need this check because of the initial values
            scaleY = 1f
            when (scaleMode) {
                0 -> {
                    val (fittedWidth, fittedHeight) = fitVideoFrame(videoFrame)

                    scaleX = when {
                        viewWidth == fittedWidth -> 1f
                        viewWidth > fittedWidth -> fittedWidth / viewWidth
                        else -> viewWidth / fittedWidth
                    }

                    if (viewHeight != fittedHeight) {
                        scaleY = if (viewHeight > fittedHeight)
                            fittedHeight / viewHeight
                        else
                            viewHeight / fittedHeight
                    } // else 1f
                }
                1 -> {
                    val (coverWidth, coverHeight) = coverVideoFrame(videoFrame)

                    scaleX = when {
                        viewWidth == coverWidth -> 1f
                        // Cover mode enlarges past the view. For example, a 1080x1920 view covered
                        // by 3413x1920 gets scaleX ≈ 3.16 and scaleY 1.
                        viewWidth < coverWidth -> coverWidth / viewWidth
                        else -> viewWidth / coverWidth
                    }

                    if (viewHeight != coverHeight) {
                        scaleY = if (viewHeight < coverHeight)
                            coverHeight / viewHeight
                        else
                            viewHeight / coverHeight
                    } // else 1f
                }
                else -> throw IllegalArgumentException("The scale mode $scaleMode is not supported")
            }
            centerX = viewWidth / 2f
            centerY = viewHeight / 2f
        }

        // Reset drops the previous layout's rotation and scale before the new ones are built.
        matrix.reset()
        // rotation matrix required
        if (videoFrame.rotation % 180 != 0) { // width and height are swapped only for odd multiples of 90 degrees
            matrix.setRotate(videoFrame.rotation.toFloat(), centerX, centerY)
            // A quarter turn swaps the axes, so this undoes the aspect change. For example, a
            // 1080x1920 view is scaled by 0.5625 on x and 1.778 on y.
            matrix.postScale(viewWidth / viewHeight, viewHeight / viewWidth, centerX, centerY)
        }

        matrix.postScale(scaleX, scaleY, centerX, centerY)
        // apply transformation
        setTransform(matrix)
    }
}
