/*
 * Reports a story publish under "My Story" / "Publish Story", labelled by where the media came
 * from: gallery or camera, photo or video.
 */
package com.quariren.android.analytics.eventmaps

import com.quariren.android.analytics.EventHandler
import com.quariren.android.analytics.event.StoryEvent
import com.quariren.android.analytics.google.AnalyticsTracker

class PublishStoryTracker(private val tracker: AnalyticsTracker) : EventHandler<StoryEvent.PublishEvent> {
    override fun handle(event: StoryEvent.PublishEvent) {
        // Each of the four sources has its own label, for example VIDEO_CAMERA sends "Video
        // Camera"; a new source must be added to this exhaustive when.
        val label: String = when (event.source) {
            StoryEvent.PublishEvent.Source.IMAGE_GALLERY -> "Photo Gallery"
            StoryEvent.PublishEvent.Source.VIDEO_GALLERY -> "Video Gallery"
            StoryEvent.PublishEvent.Source.IMAGE_CAMERA -> "Photo Camera"
            StoryEvent.PublishEvent.Source.VIDEO_CAMERA -> "Video Camera"
        }
        tracker.trackEvent("My Story", "Publish Story", label)
    }
}
