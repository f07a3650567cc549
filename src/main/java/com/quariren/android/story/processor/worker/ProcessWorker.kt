/*
 * Base for one step of a WorkManager media chain. doWork reads a URI string under KEY_SOURCE from
 * the input data and passes it to the subclass's processMediaContent. It then writes the returned
 * URI back under the same key, so each step's output becomes the next step's input. Any throwable
 * is logged and reported as failure.
 */
package com.quariren.android.story.processor.worker

import android.content.Context
import android.net.Uri
import androidx.work.Data
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.quariren.android.utils.Logger2
import com.quariren.android.utils.video.scale.VideoScalingException

abstract class ProcessWorker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {

    companion object {
        const val KEY_SOURCE = "key_source"
        const val TAG = "ProcessWorker"
    }

    final override fun doWork(): Result {
        val source = Uri.parse(inputData.getString(KEY_SOURCE))
        return try {
            val result = processMediaContent(source)
            // Every input entry is copied first and KEY_SOURCE is then overwritten, so other keys
            // pass through to the next worker.
            outputData = Data.Builder()
                    .putAll(inputData)
                    .putString(KEY_SOURCE, result.toString())
                    .build()
            Result.SUCCESS
        } catch (throwable: Throwable) {
            Logger2.d(TAG, throwable.localizedMessage)
            Result.FAILURE
        }
    }

    @Throws(VideoScalingException::class)
    abstract fun processMediaContent(source: Uri): Uri
}
