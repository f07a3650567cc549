/*
 * An immutable record that pairs a file path with its processing state, with one companion builder
 * per state. As a data class, two statuses are equal when both path and state match.
 */
package com.quariren.android.story.processor

data class StoryItemProcessingStatus(@JvmField val path: String, @JvmField val state: State) {
    enum class State {
        STARTED,
        FINISHED,
        FAILED
    }

    companion object {
        fun buildStartedStatus(path: String): StoryItemProcessingStatus {
            return StoryItemProcessingStatus(path, State.STARTED)
        }

        fun buildFinishedStatus(path: String): StoryItemProcessingStatus {
            return StoryItemProcessingStatus(path, State.FINISHED)
        }

        fun buildFailedStatus(path: String): StoryItemProcessingStatus {
            return StoryItemProcessingStatus(path, State.FAILED)
        }
    }

    /**
     * Renders as the state name, a colon, then the path.
     */
    override fun toString(): String {
        return "$state : $path"
    }
}
