/*
 * Logs a Generic/Tap Section event labelled "Home" for each home event. The section handlers share
 * this action and differ only in the label.
 */
package com.quariren.android.analytics.google.handler.tap

import com.quariren.android.analytics.EventHandler
import com.quariren.android.analytics.google.AnalyticsTracker
import com.quariren.android.analytics.event.GenericEvent.GenericEventType.HomeEvent

class HomeSectionHandler(
        private val context: AnalyticsTracker
) : EventHandler<HomeEvent> {

    override fun handle(event: HomeEvent) {
        context.trackEvent("Generic", "Tap Section", "Home")
    }
}
