/*
 * The two kinds of content a story item can hold: image or video.
 */
package com.quariren.android.story

enum class StoryItemType {
    IMAGE,
    VIDEO
}
