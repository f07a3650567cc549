/*
 * Image step of the processing chain: it returns the source URI unchanged, so ProcessWorker
 * forwards the same KEY_SOURCE value.
 */
package com.quariren.android.story.processor.worker

import android.content.Context
import android.net.Uri
import androidx.work.WorkerParameters

internal class CompressImageWorker(context: Context, parameters: WorkerParameters) : com.quariren.android.story.processor.worker.ProcessWorker(context, parameters) {

    override fun processMediaContent(source: Uri): Uri {
        return source
    }

}
