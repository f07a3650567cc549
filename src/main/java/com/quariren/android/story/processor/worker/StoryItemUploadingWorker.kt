/*
 * Upload step of the chain: it sends the file at the source URI, with its MIME type, to the story
 * repository and blocks the worker thread until the upload finishes.
 */
package com.quariren.android.story.processor.worker

import android.content.Context
import android.net.Uri
import androidx.work.WorkerParameters
import com.quariren.android.session.UserSession
import com.quariren.android.network2.getMimeType
import com.quariren.android.network2.uploadStoryFromUri
import com.quariren.domain.repository.StoryRepository

internal class StoryItemUploadingWorker(context: Context, parameters: WorkerParameters) : ProcessWorker(context, parameters) {

    override fun processMediaContent(source: Uri): Uri {
        val repository = StoryRepository.Factory.create(UserSession.getGraph())
        // An unknown MIME type makes !! throw, which ProcessWorker reports as a failure.
        val type = source.getMimeType()!!
        // Cache files are deleted only after a successful upload. The original URI is returned, so
        // KEY_SOURCE keeps its value.
        return repository
                .uploadStoryFromUri(source, type)
                .doOnSuccess { deleteCacheFiles(source) }
                .blockingGet()
                .let { source }
    }
}
