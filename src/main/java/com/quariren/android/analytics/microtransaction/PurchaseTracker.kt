/*
 * Reports a completed purchase as an ecommerce hit, taking the SKU, currency and product from the
 * purchase details and tying the hit to the store order through its transaction id.
 */
package com.quariren.android.analytics.microtransaction

import com.google.android.gms.analytics.ecommerce.ProductAction
import com.quariren.android.analytics.EventHandler
import com.quariren.android.analytics.event.MicrotransactionEvent
import com.quariren.android.analytics.google.AnalyticsTracker
import com.quariren.android.analytics.transaction.createCoinTransaction as createProduct

class PurchaseTracker(private val tracker: AnalyticsTracker) : EventHandler<MicrotransactionEvent.GetPurchaseEvent> {

    override fun handle(event: MicrotransactionEvent.GetPurchaseEvent) {
        val product = event.details.getSku()
        val price = event.details.getPriceCurrencyCode()
        // Called without an argument, unlike BuyCoinsTracker, which passes the event id.
        val trans = event.details.createProduct()
        val purchase = ProductAction("purchase")
                .setTransactionId(event.purchase.orderId)
        tracker.trackPurchase("Microtransactions", "Complete Purchase", product, price, trans, purchase)
    }
}
