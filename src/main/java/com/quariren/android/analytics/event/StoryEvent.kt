/*
 * Defines the story events tagged with Category.MY_STORY: creation, start and stop, publishing and
 * viewing.
 */
package com.quariren.android.analytics.event

import com.quariren.android.analytics.Event

sealed class StoryEvent private constructor() : Event(Category.MY_STORY) {

    /**
     * CreateEvent.Screen and ViewEvent.Screen are separate enums, so HOME in one cannot be passed
     * as HOME in the other.
     */
    data class CreateEvent(val screen: Screen) : StoryEvent() {
        enum class Screen {
            PROFILE,
            HOME,
            STORY_VIEW
        }
    }

    /**
     * StoryStartEvent and StoryStopEvent are plain classes, so two instances are never equal.
     */
    class StoryStartEvent : StoryEvent()

    class StoryStopEvent : StoryEvent()

    data class PublishEvent(val source: Source) : StoryEvent() {
        enum class Source {
            IMAGE_GALLERY,
            VIDEO_GALLERY,
            IMAGE_CAMERA,
            VIDEO_CAMERA
        }
    }

    data class ViewEvent(val screen: Screen) : StoryEvent() {
        enum class Screen {
            PUSH,
            HOME,
            PROFILE
        }
    }
}
