/*
 * Records a fixed "My Story" / "Delete Story" event with no label whenever a StoryStartEvent
 * reaches this handler; the event's fields are not read.
 */
package com.quariren.android.analytics.eventmaps

import com.quariren.android.analytics.EventHandler
import com.quariren.android.analytics.event.StoryEvent
import com.quariren.android.analytics.google.AnalyticsTracker

class DeleteStoryTracker(private val tracker: AnalyticsTracker) : EventHandler<StoryEvent.StoryStartEvent> {
    override fun handle(event: StoryEvent.StoryStartEvent) {
        tracker.trackEvent("My Story", "Delete Story")
    }
}
