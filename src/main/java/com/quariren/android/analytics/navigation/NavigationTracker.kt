/*
 * Sends a screen view for each navigation event, using the title of the event's screen as the
 * screen name.
 */
package com.quariren.android.analytics.navigation

import com.quariren.android.analytics.EventHandler
import com.quariren.android.analytics.event.NavigationEvent
import com.quariren.android.analytics.google.AnalyticsTracker

class NavigationTracker(private val tracker: AnalyticsTracker) : EventHandler<NavigationEvent> {
    override fun handle(event: NavigationEvent) {
        tracker.trackScreen(event.screen.title)
    }
}
