/*
 * Defines the closed set of transaction analytics events, each tagged with the TRANSACTIONS
 * category through the shared Event constructor; the data variants carry purchase, product details
 * or gift product payloads.
 */
package com.quariren.android.analytics.event

import com.quariren.android.analytics.Event
import com.quariren.android.iap.util.Purchase2 as ProductDetails
import com.quariren.android.iap.util.Purchase
import com.quariren.sdk.model.TransactionInAppPurchase
import com.quariren.sdk.model.TransactionProduct

sealed class MicrotransactionEvent: Event(Event.Category.TRANSACTIONS) {

    data class GetCoinsEvent(val id: String, val details: ProductDetails): MicrotransactionEvent()

    data class GetPurchaseEvent(val purchase: Purchase, val transaction: TransactionInAppPurchase, val details: ProductDetails): MicrotransactionEvent()

    data class SendGiftEvent(val data: TransactionProduct): MicrotransactionEvent()

    /**
     * Plain classes without fields, so two instances compare by identity rather than by contents.
     */
    class OtherTransactionEvent: MicrotransactionEvent()

    class DefaultTransactionEvent: MicrotransactionEvent()
}
