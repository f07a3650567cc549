/*
 * Records a gift send under "Microtransactions" / "Send Gift", using the SKU from the event's data
 * as the label, so each gift item is reported separately.
 */
package com.quariren.android.analytics.microtransaction

import com.quariren.android.analytics.EventHandler
import com.quariren.android.analytics.event.MicrotransactionEvent
import com.quariren.android.analytics.google.AnalyticsTracker

class GiftTracker(private val tracker: AnalyticsTracker) : EventHandler<MicrotransactionEvent.SendGiftEvent> {
    override fun handle(event: MicrotransactionEvent.SendGiftEvent) {
        tracker.trackEvent("Microtransactions", "Send Gift", event.data.getSku())
    }
}
