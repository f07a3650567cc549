/*
 * Exception for video scaling failures; it only wraps the underlying cause.
 */
package com.quariren.android.utils.video.scale

class VideoScalingException(throwable: Throwable) : Exception(throwable)
