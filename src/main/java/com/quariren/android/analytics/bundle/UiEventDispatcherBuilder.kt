/*
 * Builds a UiEventDispatcher from listeners that callers register for each UI event subtype. Every
 * add method runs its factory block at once and appends the result. build folds each list into a
 * CompositeHandler and passes all ten to the dispatcher in a fixed order, so everything must be
 * registered before build.
 */
package com.quariren.android.analytics.bundle

import com.quariren.android.analytics.CompositeHandler
import com.quariren.android.analytics.EventHandler
import com.quariren.android.analytics.event.GenericEvent.GenericEventType

class UiEventDispatcherBuilder {

    /**
     * There is one list per UiEventDispatcher constructor parameter. The order of insertion is
     * kept and handed to CompositeHandler unchanged.
     */
    private val tabHomeListeners = mutableListOf<EventHandler<GenericEventType.HomeEvent>>()
    private val tabPopularListeners = mutableListOf<EventHandler<GenericEventType.PopularEvent>>()
    private val tabFavoritesListeners = mutableListOf<EventHandler<GenericEventType.FavoritesEvent>>()
    private val tabProfileListeners = mutableListOf<EventHandler<GenericEventType.ProfileEvent>>()
    private val donorsButtonListeners = mutableListOf<EventHandler<GenericEventType.DonorsButtonEvent>>()
    private val myDonorsButtonListeners = mutableListOf<EventHandler<GenericEventType.MyDonorsButtonEvent>>()
    private val cashOutButtonListeners = mutableListOf<EventHandler<GenericEventType.CashOutButtonEvent>>()
    private val cashInButtonListeners = mutableListOf<EventHandler<GenericEventType.CashInButtonEvent>>()
    private val giftBoxButtonListeners = mutableListOf<EventHandler<GenericEventType.GiftBoxButtonEvent>>()
    /**
     * Despite its name, this list holds FlagEvent handlers. The dispatcher routes FlagEvent to
     * them through its buttonBuyCoin parameter.
     */
    private val buyCoinButtonListeners = mutableListOf<EventHandler<GenericEventType.FlagEvent>>()

    /**
     * The block is called immediately and only its result is kept. A block that throws leaves the
     * list unchanged and passes the exception to the caller.
     */
    fun addTabHomeListener(block: () -> EventHandler<GenericEventType.HomeEvent>) {
        tabHomeListeners.add(block())
    }

    fun addTabPopularListener(block: () -> EventHandler<GenericEventType.PopularEvent>) {
        tabPopularListeners.add(block())
    }

    fun addTabFavoritesListener(block: () -> EventHandler<GenericEventType.FavoritesEvent>) {
        tabFavoritesListeners.add(block())
    }

    fun addTabProfileListener(block: () -> EventHandler<GenericEventType.ProfileEvent>) {
        tabProfileListeners.add(block())
    }

    fun addDonorsButtonListener(block: () -> EventHandler<GenericEventType.DonorsButtonEvent>) {
        donorsButtonListeners.add(block())
    }

    fun addMyDonorsButtonListener(block: () -> EventHandler<GenericEventType.MyDonorsButtonEvent>) {
        myDonorsButtonListeners.add(block())
    }

    fun addCashOutButtonListener(block: () -> EventHandler<GenericEventType.CashOutButtonEvent>) {
        cashOutButtonListeners.add(block())
    }

    fun addCashInButtonListener(block: () -> EventHandler<GenericEventType.CashInButtonEvent>) {
        cashInButtonListeners.add(block())
    }

    /**
     * This method works like the other add methods, even though its name is plural. Each call
     * appends exactly one handler.
     */
    fun addGiftBoxButtonListeners(block: () -> EventHandler<GenericEventType.GiftBoxButtonEvent>) {
        giftBoxButtonListeners.add(block())
    }

    fun addBuyCoinButtonListener(block: () -> EventHandler<GenericEventType.FlagEvent>) {
        buyCoinButtonListeners.add(block())
    }

    /**
     * The return type is the EventHandler interface, so callers cannot reach
     * UiEventDispatcher-specific members. Every call copies the lists, which makes repeated builds
     * independent of each other and of any later add calls.
     */
    fun build(): EventHandler<GenericEventType> {
        val tabHomeHandler = CompositeHandler(*tabHomeListeners.toTypedArray())
        val tabPopularHandler = CompositeHandler(*tabPopularListeners.toTypedArray())
        val tabFavoritesHandler = CompositeHandler(*tabFavoritesListeners.toTypedArray())
        val tabProfileHandler = CompositeHandler(*tabProfileListeners.toTypedArray())
        val donorsButtonHandler = CompositeHandler(*donorsButtonListeners.toTypedArray())
        val myDonorsButtonHandler = CompositeHandler(*myDonorsButtonListeners.toTypedArray())
        val cashOutButtonHandler = CompositeHandler(*cashOutButtonListeners.toTypedArray())
        val cashInButtonHandler = CompositeHandler(*cashInButtonListeners.toTypedArray())
        val giftBoxButtonHandler = CompositeHandler(*giftBoxButtonListeners.toTypedArray())
        // The FlagEvent handler built from buyCoinButtonListeners goes last, matching the
        // buttonBuyCoin parameter.
        val flagEventHandler = CompositeHandler(*buyCoinButtonListeners.toTypedArray())
        // The arguments are positional. Swapping two of them only compiles if their types match,
        // and most of them differ, so the compiler guards this order.
        return UiEventDispatcher(tabHomeHandler, tabPopularHandler, tabFavoritesHandler,
                tabProfileHandler, donorsButtonHandler, myDonorsButtonHandler, cashOutButtonHandler,
                cashInButtonHandler, giftBoxButtonHandler, flagEventHandler)
    }
}
