/*
 * Deletes the whole parent directory of the source file, and does so only when
 * AppStorage.isInsideInternalDir accepts the URI.
 */
@file:JvmName("StoryItemUploadingWorkerKt")

package com.quariren.android.story.processor.worker

import android.net.Uri
import com.quariren.android.features.mystory.create.storage.AppStorage
import java.io.File

internal fun deleteCacheFiles(source: Uri) {
    val storage = AppStorage()
    if (storage.isInsideInternalDir(source)) {
        File(source.path)
                .parentFile
                .apply { deleteRecursively() }
    }
}
