/*
 * Reports a share under "Social Interaction", using who shared as the action name and the channel
 * as the label.
 */
package com.quariren.android.analytics.social

import com.quariren.android.analytics.EventHandler
import com.quariren.android.analytics.event.SocialInteraction
import com.quariren.android.analytics.google.AnalyticsTracker

class ShareTracker(private val tracker: AnalyticsTracker) : EventHandler<SocialInteraction.Share> {
    override fun handle(event: SocialInteraction.Share) {
        val name: String = when (event.owner) {
            SocialInteraction.Share.Owner.BROADCASTER -> "Broadcaster Share"
            SocialInteraction.Share.Owner.VIEWER -> "Viewer Share"
        }
        val sender: String = when (event.sender) {
            SocialInteraction.Share.Sender.TWITTER -> "twitter"
            SocialInteraction.Share.Sender.OTHERS -> "others"
        }
        // For example, a viewer sharing to Twitter sends "Viewer Share" with label "twitter"; the
        // OTHERS sender sends "others".
        tracker.trackEvent("Social Interaction", name, sender)
    }
}
