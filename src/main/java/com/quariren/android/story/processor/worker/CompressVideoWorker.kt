/*
 * Video step of the processing chain: it scales the source video with VideoProcessor and returns a
 * file URI to the result, which ProcessWorker publishes as the new source.
 */
package com.quariren.android.story.processor.worker

import android.content.Context
import android.net.Uri
import androidx.work.WorkerParameters
import com.quariren.android.features.mystory.create.videos.VideoProcessor
import com.quariren.android.utils.video.scale.VideoScalingException

class CompressVideoWorker(context: Context, parameters: WorkerParameters) : ProcessWorker(context, parameters) {

    @Throws(VideoScalingException::class)
    override fun processMediaContent(source: Uri): Uri {
        // Any exception thrown while scaling is caught in ProcessWorker.doWork and turns into a
        // failed result.
        return Uri.fromFile(VideoProcessor(applicationContext).scaleVideo(source))
    }
}
