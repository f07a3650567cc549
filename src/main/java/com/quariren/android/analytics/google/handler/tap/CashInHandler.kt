/*
 * Logs a Microtransactions event with the action "Tap Cash In" for each cash-in button event. No
 * label or value is sent, and no event field is read.
 */
package com.quariren.android.analytics.google.handler.tap

import com.quariren.android.analytics.EventHandler
import com.quariren.android.analytics.google.AnalyticsTracker
import com.quariren.android.analytics.event.GenericEvent.GenericEventType.CashInButtonEvent

class CashInHandler(
        private val context: AnalyticsTracker
) : EventHandler<CashInButtonEvent> {

    override fun handle(event: CashInButtonEvent) {
        context.trackEvent("Microtransactions", "Tap Cash In")
    }
}
