/*
 * Records a fixed "Microtransactions" / "Complete Cash Out" event, with no label, for every
 * DefaultTransactionEvent; none of the event's data is sent.
 */
package com.quariren.android.analytics.microtransaction

import com.quariren.android.analytics.EventHandler
import com.quariren.android.analytics.event.MicrotransactionEvent
import com.quariren.android.analytics.google.AnalyticsTracker

class CashOutTracker(private val tracker: AnalyticsTracker) : EventHandler<MicrotransactionEvent.DefaultTransactionEvent> {

    override fun handle(event: MicrotransactionEvent.DefaultTransactionEvent) {
        tracker.trackEvent("Microtransactions", "Complete Cash Out")
    }
}
