/*
 * Reads a video's display width and height with MediaMetadataRetriever. The String overload does
 * the work, and the File and Uri overloads resolve a path and delegate to it. Size comes from the
 * metadata, or from a decoded frame when the metadata is missing. Width and height are then
 * swapped when the rotation tag is 90 or 270.
 */
@file:JvmName("VideoResolutionKt")

package com.quariren.android.utils.video

import android.media.MediaMetadataRetriever
import android.net.Uri
import android.content.Context
import android.util.Log
import android.util.Pair
import com.quariren.android.utils.FileUtils2
import com.quariren.android.utils.video.scale.VideoScalingException
import java.io.File
import java.io.IOException

private const val TAG = "getVideoResolution"

@Throws(IOException::class)
fun getVideoResolution(source: String): Pair<Int, Int> {
    val retriever = MediaMetadataRetriever()

    // A source the retriever cannot open is reported as VideoScalingException rather than
    // IOException.
    try {
        retriever.setDataSource(source)
    } catch (e: Throwable) {
        throw VideoScalingException(e)
    }

    var width = 0
    var height = 0

    // A missing key makes !! throw and a non-numeric value makes toInt throw; both cases fall back
    // to the decoded frame.
    try {
        width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)!!.toInt()
        height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)!!.toInt()
    } catch (e: Exception) {
        // Fall back to the size of a decoded frame when the metadata is missing
        try {
            val frame = retriever.frameAtTime!!
            width = frame.width
            height = frame.height
            frame.recycle()
        } catch (e: Throwable) {
            throw IOException(e)
        }
    }

    var rotation = 0

    try {
        // A missing or unreadable rotation counts as 0, so no swap happens.
        rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)!!.toInt()
    } catch (e: Throwable) {
        rotation = 0
        Log.e(TAG, "failed to get source video rotation", e)
    }

    // Portrait videos report their size unrotated
    if (rotation % 180 == 90) {
        // For example, 1920x1080 with rotation 90 returns (1080, 1920), while rotation 180 keeps
        // the order.
        val temp = width
        width = height
        height = temp
    }

    return Pair(width, height)
}

@Throws(IOException::class)
fun getVideoResolution(source: File): Pair<Int, Int> =
        getVideoResolution(source.absolutePath)

@Throws(IOException::class)
fun getVideoResolution(context: Context, source: Uri): Pair<Int, Int> {
    // FileUtils2 turns the Uri into a filesystem path before the metadata is read.
    val path = FileUtils2.getPath(context, source)
    return getVideoResolution(path)
}
