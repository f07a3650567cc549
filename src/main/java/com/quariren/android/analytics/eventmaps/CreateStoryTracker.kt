/*
 * Maps the screen a story-creation event came from to a fixed label and records it under "My
 * Story" / "Tap on Add Story".
 */
package com.quariren.android.analytics.eventmaps

import com.quariren.android.analytics.EventHandler
import com.quariren.android.analytics.event.StoryEvent
import com.quariren.android.analytics.google.AnalyticsTracker

class CreateStoryTracker(private val tracker: AnalyticsTracker) : EventHandler<StoryEvent.CreateEvent> {
    override fun handle(event: StoryEvent.CreateEvent) {
        // The when is exhaustive, so a new Screen value will not compile until it gets a label
        // here.
        val label: String = when (event.screen) {
            StoryEvent.CreateEvent.Screen.HOME -> "Home"
            StoryEvent.CreateEvent.Screen.PROFILE -> "Profile"
            StoryEvent.CreateEvent.Screen.STORY_VIEW -> "Story"
        }
        tracker.trackEvent("My Story", "Tap on Add Story", label)
    }
}
