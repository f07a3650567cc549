/*
 * Logs a Generic/Tap Section event labelled "Popular" for each popular event. The section handlers
 * share this action and differ only in the label.
 */
package com.quariren.android.analytics.google.handler.tap

import com.quariren.android.analytics.EventHandler
import com.quariren.android.analytics.google.AnalyticsTracker
import com.quariren.android.analytics.event.GenericEvent.GenericEventType.PopularEvent

class PopularSectionHandler(
        private val context: AnalyticsTracker
) : EventHandler<PopularEvent> {

    override fun handle(event: PopularEvent) {
        context.trackEvent("Generic", "Tap Section", "Popular")
    }
}
