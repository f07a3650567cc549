/*
 * Reports a story view under "My Story" / "View Story", labelled by the screen the story was
 * opened from.
 */
package com.quariren.android.analytics.eventmaps

import com.quariren.android.analytics.EventHandler
import com.quariren.android.analytics.event.StoryEvent
import com.quariren.android.analytics.google.AnalyticsTracker

class ViewStoryTracker(private val tracker: AnalyticsTracker) : EventHandler<StoryEvent.ViewEvent> {
    override fun handle(event: StoryEvent.ViewEvent) {
        val label: String = when (event.screen) {
            StoryEvent.ViewEvent.Screen.PUSH -> "Push"
            // HOME is labelled "My story" here, while CreateStoryTracker labels its HOME screen
            // "Home", so the two reports name that screen differently.
            StoryEvent.ViewEvent.Screen.HOME -> "My story"
            StoryEvent.ViewEvent.Screen.PROFILE -> "Profile"
        }
        tracker.trackEvent("My Story", "View Story", label)
    }
}
