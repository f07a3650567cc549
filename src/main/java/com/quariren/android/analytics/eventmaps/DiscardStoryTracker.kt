/*
 * Records a fixed "My Story" / "Discard Story" event with no label for each StoryStopEvent
 * handled; nothing from the event itself is sent.
 */
package com.quariren.android.analytics.eventmaps

import com.quariren.android.analytics.EventHandler
import com.quariren.android.analytics.event.StoryEvent
import com.quariren.android.analytics.google.AnalyticsTracker

class DiscardStoryTracker(private val tracker: AnalyticsTracker) : EventHandler<StoryEvent.StoryStopEvent> {
    override fun handle(event: StoryEvent.StoryStopEvent) {
        tracker.trackEvent("My Story", "Discard Story")
    }
}
