/*
 * Exception for video trimming failures, built from either a message or a cause.
 */
package com.quariren.android.utils.video.trim

class VideoTrimmingException : Exception {

    constructor(message: String) : super(message)

    constructor(throwable: Throwable) : super(throwable)
}
