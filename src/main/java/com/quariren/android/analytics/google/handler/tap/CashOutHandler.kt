/*
 * Logs a Microtransactions event with the action "Tap Cash Out" for each cash-out button event. No
 * label or value is sent, and no event field is read.
 */
package com.quariren.android.analytics.google.handler.tap

import com.quariren.android.analytics.EventHandler
import com.quariren.android.analytics.google.AnalyticsTracker
import com.quariren.android.analytics.event.GenericEvent.GenericEventType.CashOutButtonEvent

class CashOutHandler(
        private val context: AnalyticsTracker
) : EventHandler<CashOutButtonEvent> {

    override fun handle(event: CashOutButtonEvent) {
        context.trackEvent("Microtransactions", "Tap Cash Out")
    }
}
