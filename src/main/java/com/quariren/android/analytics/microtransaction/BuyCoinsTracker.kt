/*
 * Reports a tap to buy coins as an ecommerce hit: the event's details give the currency and a
 * product built with the event id, sent with a Google Analytics click action.
 */
package com.quariren.android.analytics.microtransaction

import com.google.android.gms.analytics.ecommerce.ProductAction
import com.quariren.android.analytics.EventHandler
import com.quariren.android.analytics.event.MicrotransactionEvent
import com.quariren.android.analytics.google.AnalyticsTracker
import com.quariren.android.analytics.transaction.createCoinTransaction as createProduct

class BuyCoinsTracker(private val tracker: AnalyticsTracker) : EventHandler<MicrotransactionEvent.GetCoinsEvent> {
    override fun handle(event: MicrotransactionEvent.GetCoinsEvent) {
        val price = event.details.getPriceCurrencyCode()
        val product = event.details.createProduct(event.id)
        // Passes null in the slot where PurchaseTracker passes the SKU.
        tracker.trackPurchase("Microtransactions", "Buy Coins", null,
                price, product, ProductAction("click"))
    }
}
