/*
 * Prepares a picked video for a story by capping its length and its resolution, and writes each
 * changed result as a new timestamped mp4. trimToMaxDuration reads the duration with
 * MediaMetadataRetriever and passes long clips to VideoTrimmer. scaleVideo checks the shorter side
 * against 720 and passes larger clips to VideoScaler. Both pick their output location through
 * getOutputDirectory, and each returns its input location unchanged when no work is needed.
 */
package com.quariren.android.features.mystory.create.videos

import android.content.Context
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.util.Pair
import com.quariren.android.features.mystory.create.storage.AppStorage
import com.quariren.android.utils.FileUtils2 as FileUtils
import com.quariren.android.utils.video.scale.VideoScaler
import com.quariren.android.utils.video.scale.VideoScalingException
import com.quariren.android.utils.video.trim.VideoTrimmer
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlin.math.max
import kotlin.math.min

class VideoProcessor(private val context: Context) {

    private val fileStorage = AppStorage()

    @Throws(VideoScalingException::class)
    fun trimToMaxDuration(source: Uri): Uri {
        val inputFile = FileUtils.getFile(context, source)

        // A duration of 0, which getDurationMillis returns when metadata has none, never triggers
        // a trim. Example: a 20000 ms clip exceeds 15000 ms, so it is trimmed with start 0 and end
        // maxDurationMs.
        if (getDurationMillis(inputFile) > maxDurationMs) {
            val outputFile = File(getOutputDirectory(source), "trimmed_${System.currentTimeMillis()}.mp4")
            VideoTrimmer.trim(inputFile.path, outputFile.absolutePath, 0, maxDurationMs)
            return Uri.fromFile(outputFile)
        } else {
            return source
        }
    }

    @Throws(VideoScalingException::class)
    fun scaleVideo(source: Uri): File {
        // Any throwable from the resolution lookup, path resolution or scaling is rewrapped as
        // VideoScalingException, so callers catch a single type.
        return try {
            if (needsScaling(source)) {
                val targetResolution = getTargetResolution(source)

                val sourceFile = File(FileUtils.getPath(context, source))
                val outFile = File(getOutputDirectory(source), "scaled_${System.currentTimeMillis()}.mp4")

                VideoScaler.scale(sourceFile, outFile, targetResolution.first, targetResolution.second)
                outFile
            } else {
                // Videos that are small enough are not copied; the caller gets a File at the
                // source's resolved path.
                File(FileUtils.getPath(context, source))
            }
        } catch (e: Throwable) {
            throw VideoScalingException(e)
        }
    }

    /**
     * A file already in internal storage gets its outputs in its own directory. Anything else gets
     * a fresh timestamped directory under the internal files dir.
     */
    private fun getOutputDirectory(uri: Uri): File {
        return if (fileStorage.isInsideInternalDir(uri)) {
            File(FileUtils.getPath(context, uri)).parentFile
        } else {
            val dir = File(fileStorage.getInternalFilesDir(), "video${System.currentTimeMillis()}")
            dir.mkdir()
            dir
        }
    }

    /**
     * Scales the resolution down so that the shorter side is at most [TARGET_SCALE_MIN_RESOLUTION],
     * keeping the aspect ratio. Returns the pair (shorter side, longer side).
     */
    @Throws(IOException::class)
    private fun getTargetResolution(uri: Uri): Pair<Int, Int> {
        val videoResolution = com.quariren.android.utils.video.getVideoResolution(context, uri)

        var scaledWidth = max(videoResolution.first, videoResolution.second)
        var scaledHeight = min(videoResolution.first, videoResolution.second)

        // Example: 1920x1080 gives a scale of 1080/720 = 1.5, so the result is (720, 1280). When
        // the shorter side is 720 or less, the scale is at most 1 and both sizes are kept.
        val scale = scaledHeight * 1.0 / TARGET_SCALE_MIN_RESOLUTION

        if (scale > 1) {
            scaledHeight = Math.round(scaledHeight / scale).toInt()
        }
        if (scale > 1) {
            scaledWidth = Math.round(scaledWidth / scale).toInt()
        }

        return Pair(scaledHeight, scaledWidth)
    }

    @Throws(IOException::class)
    private fun needsScaling(uri: Uri): Boolean {
        val videoResolution = com.quariren.android.utils.video.getVideoResolution(context, uri)
        // The comparison is strict, so a 1280x720 video has a shorter side of exactly 720 and is
        // left unscaled.
        return min(videoResolution.first, videoResolution.second) > TARGET_SCALE_MIN_RESOLUTION
    }

    @Throws(InvalidVideoException::class)
    private fun getDurationMillis(file: File): Long {
        val retriever = MediaMetadataRetriever()
        var duration = 0L

        try {
            retriever.setDataSource(context, Uri.fromFile(file))
        } catch (e: Throwable) {
            throw InvalidVideoException(e)
        }

        // The value is a millisecond count held as a string; when it is missing, duration stays 0.
        val s = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)

        retriever.release()

        if (s != null) {
            duration = s.toLong()
        }
        return duration
    }

    companion object {
        /**
         * 15 seconds is 15000 ms, kept as an Int for the VideoTrimmer.trim call.
         */
        private val maxDurationMs = TimeUnit.SECONDS.toMillis(15).toInt()
        private const val TARGET_SCALE_MIN_RESOLUTION = 720
    }

}
