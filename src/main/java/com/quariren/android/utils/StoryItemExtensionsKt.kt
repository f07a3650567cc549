/*
 * Extension helpers on StoryItem: type checks compare its type string with StoryItemType names
 * ignoring case, and state checks compare with StoryItem.StateEnum.
 */
@file:JvmName("StoryItemExtensionsKt")

package com.quariren.android.utils

import com.quariren.android.story.StoryItemType
import com.quariren.sdk.model.StoryItem

val StoryItem.isImage: Boolean
    get() {
        return StoryItemType.IMAGE.name.equals(type, ignoreCase = true)
    }

val StoryItem.isVideo: Boolean
    get() {
        return StoryItemType.VIDEO.name.equals(type, ignoreCase = true)
    }

val StoryItem.isReady: Boolean
    get() {
        return StoryItem.StateEnum.READY == state
    }

val StoryItem.isCreated: Boolean
    get() {
        return StoryItem.StateEnum.CREATED == state
    }

/**
 * Overwrites only the cover image, creation time, media, state and view count in place; every
 * other field of the receiver keeps its value.
 */
fun StoryItem.copyFrom(newItem: StoryItem) {
    coverImage(newItem.coverImage)
    createdAt(newItem.createdAt)
    media(newItem.media)
    state(newItem.state)
    viewCount(newItem.viewCount)
}
