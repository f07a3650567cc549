/*
 * Logs a Generic event with the action "Tap Donors" for each donors button event. No label or
 * value is sent, and no event field is read.
 */
package com.quariren.android.analytics.google.handler.tap

import com.quariren.android.analytics.EventHandler
import com.quariren.android.analytics.google.AnalyticsTracker
import com.quariren.android.analytics.event.GenericEvent.GenericEventType.DonorsButtonEvent

class DonorsHandler(
        private val context: AnalyticsTracker
) : EventHandler<DonorsButtonEvent> {

    override fun handle(event: DonorsButtonEvent) {
        context.trackEvent("Generic", "Tap Donors")
    }
}
