/*
 * Dispatches each MicrotransactionEvent to the one handler declared for its subtype, one of five,
 * with no fallback. The internal constructor limits creation to this module.
 */
package com.quariren.android.analytics.bundle

import com.quariren.android.analytics.EventHandler
import com.quariren.android.analytics.event.MicrotransactionEvent

/**
 * Cash-IN coins       : [OtherTransactionEvent]
 * Cash-Out coins      : [DefaultTransactionEvent]
 * Send gift           : [SendGiftEvent]
 */
class TransactionEventRouter internal constructor(
    private val getCoins: EventHandler<MicrotransactionEvent.GetCoinsEvent>,
    private val getPurchase: EventHandler<MicrotransactionEvent.GetPurchaseEvent>,
    private val getCashIn: EventHandler<MicrotransactionEvent.OtherTransactionEvent>,
    private val getCashOut: EventHandler<MicrotransactionEvent.DefaultTransactionEvent>,
    private val sendGift: EventHandler<MicrotransactionEvent.SendGiftEvent>) : EventHandler<MicrotransactionEvent> {

    /**
     * Each event reaches exactly one handler, and any exception that handler throws passes on to
     * the caller of handle.
     */
    override fun handle(event: MicrotransactionEvent) {
        // This when is exhaustive with no else, so MicrotransactionEvent is sealed over these five
        // subtypes. GetCoinsEvent and GetPurchaseEvent each have a handler of their own.
        return when (event) {
            is MicrotransactionEvent.GetCoinsEvent -> getCoins.handle(event)
            is MicrotransactionEvent.GetPurchaseEvent -> getPurchase.handle(event)
            is MicrotransactionEvent.OtherTransactionEvent -> getCashIn.handle(event)
            is MicrotransactionEvent.DefaultTransactionEvent -> getCashOut.handle(event)
            is MicrotransactionEvent.SendGiftEvent -> sendGift.handle(event)
        }
    }
}
