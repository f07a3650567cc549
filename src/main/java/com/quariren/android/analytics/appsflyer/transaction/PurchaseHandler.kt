/*
 * Reports a purchase's store details to AppsFlyer as revenue, content type, SKU and currency.
 */
package com.quariren.android.analytics.appsflyer.transaction

import com.quariren.android.analytics.EventHandler
import com.quariren.android.analytics.appsflyer.AppsFlyerTracker
import com.quariren.android.analytics.event.MicrotransactionEvent

internal class PurchaseHandler(private val context: AppsFlyerTracker)
    : EventHandler<MicrotransactionEvent.GetPurchaseEvent> {

    override fun handle(event: MicrotransactionEvent.GetPurchaseEvent) {
        // Only the event name depends on this flag: true gives "First Purchase" and false gives
        // "Recurring Purchase".
        val isFirstPurchase: Boolean = event.transaction.isIsFirstPurchase
        context.trackPurchase(
                if (isFirstPurchase) "First Purchase"
                else "Recurring Purchase",
                event.details)
    }
}
