/*
 * Records a fixed "Microtransactions" / "Complete Cash In" event, with no label, for every
 * OtherTransactionEvent; none of the event's data is sent.
 */
package com.quariren.android.analytics.microtransaction

import com.quariren.android.analytics.EventHandler
import com.quariren.android.analytics.event.MicrotransactionEvent
import com.quariren.android.analytics.google.AnalyticsTracker

class CashInTracker(private val tracker: AnalyticsTracker) : EventHandler<MicrotransactionEvent.OtherTransactionEvent> {

    override fun handle(event: MicrotransactionEvent.OtherTransactionEvent) {
        tracker.trackEvent("Microtransactions", "Complete Cash In")
    }
}
