/*
 * Wraps the callback-based uploadStory in a Single that starts the upload on subscription, using
 * the Uri's path as a local file, and emits the uploaded StoryItem or the error.
 */
package com.quariren.android.network2

import android.net.Uri
import com.quariren.domain.repository.StoryRepository
import com.quariren.sdk.model.StoryItem
import io.reactivex.Single
import io.reactivex.SingleOnSubscribe
import java.io.File

fun StoryRepository.uploadStoryFromUri(source: Uri, mimeType: String): Single<StoryItem> =
    Single.create<StoryItem>(SingleOnSubscribe { e ->
        uploadStory(File(source.path), mimeType, ResponseEmitterCallback(e))
    })
