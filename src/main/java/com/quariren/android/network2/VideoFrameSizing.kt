/*
 * Computes frame sizes for a video inside a measured View while keeping the video's
 * width-to-height ratio: fitVideoFrame gives the largest frame inside the view, coverVideoFrame
 * the smallest frame covering it. Both read the measured size, so they should be called after
 * measurement, and both return Pair(0f, 0f) when either video dimension is zero.
 */
package com.quariren.android.network2

import android.view.View
import com.quariren.android.widget.player.Playback.VideoFrame
import kotlin.math.max
import kotlin.math.min

/**
 * Returns width and height which are the biggest not exceeding the measured size and keep aspect ratio.
 */
fun <T : View> T.fitVideoFrame(videoFrame: VideoFrame): Pair<Float, Float> {
    val maxWidth = measuredWidth.toFloat()
    val maxHeight = measuredHeight.toFloat()
    // A zero width or height yields ratio 0, which the first branch maps to an empty frame instead
    // of dividing by zero.
    val videoAspectRatio = if (videoFrame.width != 0 && videoFrame.height != 0) videoFrame.width.toFloat() / videoFrame.height else 0f
    return when {
        videoAspectRatio <= 0 -> Pair(0f, 0f)
        videoAspectRatio == 1f -> {
            val side = min(maxWidth, maxHeight)
            Pair(side, side)
        }
        videoAspectRatio < 1 -> {
            // Example: a 1000x1000 view and ratio 0.5 give min(1000, 500) = 500 wide and 500 / 0.5
            // = 1000 tall.
            val frameWidth = min(maxWidth, maxHeight * videoAspectRatio)
            Pair(frameWidth, frameWidth / videoAspectRatio)
        }
        videoAspectRatio > 1 -> {
            val frameHeight = min(maxHeight, maxWidth / videoAspectRatio)
            Pair(frameHeight * videoAspectRatio, frameHeight)
        }
        else -> throw IllegalStateException("It is a bug of kotlin")
    }
}

/**
 * Returns width and height which are the smallest covering the measured size and keep aspect ratio.
 */
fun <T : View> T.coverVideoFrame(videoFrame: VideoFrame): Pair<Float, Float> {
    val requiredWidth = measuredWidth.toFloat()
    val requiredHeight = measuredHeight.toFloat()
    val videoAspectRatio = if (videoFrame.width != 0 && videoFrame.height != 0) videoFrame.width.toFloat() / videoFrame.height else 0f
    return when {
        videoAspectRatio <= 0 -> Pair(0f, 0f)
        videoAspectRatio == 1f -> {
            val side = max(requiredWidth, requiredHeight)
            Pair(side, side)
        }
        videoAspectRatio < 1 -> {
            // Example: a 1000x1000 view and ratio 0.5 give max(1000, 500) = 1000 wide and 2000
            // tall, overflowing the height.
            val frameWidth = max(requiredWidth, requiredHeight * videoAspectRatio)
            Pair(frameWidth, frameWidth / videoAspectRatio)
        }
        videoAspectRatio > 1 -> {
            val frameHeight = max(requiredHeight, requiredWidth / videoAspectRatio)
            Pair(frameHeight * videoAspectRatio, frameHeight)
        }
        else -> throw IllegalStateException("It is a bug of kotlin")
    }
}
