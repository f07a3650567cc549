/*
 * Maps stream actions to tracker calls: views carry the follow cache's check for the stream's
 * user, starts carry the stream's privacy, and discards and deletes send fixed names.
 */
package com.quariren.android.analytics.stream

import com.quariren.android.analytics.EventHandler
import com.quariren.android.analytics.event.StreamEvent
import com.quariren.android.analytics.google.AnalyticsTracker
import com.quariren.android.engagement.follow.FollowCache

class StreamTracker(private val tracker: AnalyticsTracker) : EventHandler<StreamEvent> {

    override fun handle(event: StreamEvent) {
        when (event.action) {
            // event.stream must be non-null for VIEW and START, because !! throws otherwise; the
            // label is the follow check's result as text.
            StreamEvent.Action.VIEW -> tracker.trackEvent("Generic", "Stream View", FollowCache.getInstance().isFollowingUser(event.stream!!.user).toString())
            // Privacy is compared ignoring case, so "PUBLIC" counts as public; any other value,
            // null included, reports Private.
            StreamEvent.Action.START -> tracker.trackEvent("Broadcasting", if ("public".equals(event.stream!!.privacy, ignoreCase = true)) "Go Live (Public)" else "Go Live (Private)")
            StreamEvent.Action.DISCARD -> tracker.trackEvent("Broadcasting", "Live Discard")
            StreamEvent.Action.DELETE -> tracker.trackEvent("Broadcasting", "Delete Stream")
            // Nothing is tracked for these actions
            StreamEvent.Action.REJECT, StreamEvent.Action.STORE -> {}
        }
    }
}
