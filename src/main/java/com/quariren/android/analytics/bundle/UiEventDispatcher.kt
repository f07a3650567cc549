/*
 * Sends each UI event (a tab selection or a button event) to the handler for its concrete
 * GenericEventType subtype. The UiEventDispatcherBuilder creates the ten handlers and chains them
 * here.
 */
package com.quariren.android.analytics.bundle

import com.quariren.android.analytics.EventHandler
import com.quariren.android.analytics.event.GenericEvent.GenericEventType

/**
 * Each parameter pairs exactly one GenericEventType subtype with its handler. buttonBuyCoin is the
 * handler that receives FlagEvent.
 */
class UiEventDispatcher(
        private val tabHome: EventHandler<GenericEventType.HomeEvent>,
        private val tabPopular: EventHandler<GenericEventType.PopularEvent>,
        private val tabFavorites: EventHandler<GenericEventType.FavoritesEvent>,
        private val tabProfile: EventHandler<GenericEventType.ProfileEvent>,
        private val buttonDonors: EventHandler<GenericEventType.DonorsButtonEvent>,
        private val buttonMyDonors: EventHandler<GenericEventType.MyDonorsButtonEvent>,
        private val buttonCashOut: EventHandler<GenericEventType.CashOutButtonEvent>,
        private val buttonCashIn: EventHandler<GenericEventType.CashInButtonEvent>,
        private val buttonGiftBox: EventHandler<GenericEventType.GiftBoxButtonEvent>,
        private val buttonBuyCoin: EventHandler<GenericEventType.FlagEvent>
) : EventHandler<GenericEventType> {

    override fun handle(event: GenericEventType) {
        // Only one branch runs for each event. A GenericEventType outside these ten types matches
        // no branch, and no handler is called.
        when (event) {
            is GenericEventType.HomeEvent -> tabHome.onEvent(event)
            is GenericEventType.PopularEvent -> tabPopular.onEvent(event)
            is GenericEventType.FavoritesEvent -> tabFavorites.onEvent(event)
            is GenericEventType.ProfileEvent -> tabProfile.onEvent(event)
            is GenericEventType.DonorsButtonEvent -> buttonDonors.onEvent(event)
            is GenericEventType.MyDonorsButtonEvent -> buttonMyDonors.onEvent(event)
            is GenericEventType.CashOutButtonEvent -> buttonCashOut.onEvent(event)
            is GenericEventType.CashInButtonEvent -> buttonCashIn.onEvent(event)
            is GenericEventType.GiftBoxButtonEvent -> buttonGiftBox.onEvent(event)
            is GenericEventType.FlagEvent -> buttonBuyCoin.onEvent(event)
        }
    }
}
