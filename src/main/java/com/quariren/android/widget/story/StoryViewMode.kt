/*
 * Lists the two modes a story view can run in.
 */
package com.quariren.android.widget.story

enum class StoryViewMode {
    PREVIEW,
    VIEW
}
