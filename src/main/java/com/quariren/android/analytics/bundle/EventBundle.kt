package com.quariren.android.analytics.bundle

import com.quariren.android.analytics.CompositeHandler
import com.quariren.android.analytics.EventHandler
import com.quariren.android.analytics.event.MicrotransactionEvent

/**
 * Handlers keep insertion order in each list, and any list may stay empty. toTypedArray copies
 * every list, so handlers added after build never reach an earlier router, and each call to build
 * makes a new router.
 */
class EventBundle {

    /**
     * Each list is typed to one event subclass, so a handler can only join the list for the event
     * it accepts.
     */
    private val genericProviders = ArrayList<EventHandler<MicrotransactionEvent.GetCoinsEvent>>()
    private val socialProviders = ArrayList<EventHandler<MicrotransactionEvent.GetPurchaseEvent>>()
    private val navigationProviders = ArrayList<EventHandler<MicrotransactionEvent.OtherTransactionEvent>>()
    private val storyProviders = ArrayList<EventHandler<MicrotransactionEvent.DefaultTransactionEvent>>()
    private val streamProviders = ArrayList<EventHandler<MicrotransactionEvent.SendGiftEvent>>()

    /**
     * Appends the handler created by [block] to [genericProviders].
     * @param block lambda function that creates single [EventHandler]
     */
    fun addGenericProvider(block: () -> EventHandler<MicrotransactionEvent.GetCoinsEvent>) {
        // The block runs at once, once per call, and adding the same handler twice keeps both
        // entries.
        genericProviders.add(block())
    }

    /**
     * Appends the handler created by [block] to [socialProviders].
     * @param block lambda function that creates single [EventHandler]
     */
    fun addSocialProvider(block: () -> EventHandler<MicrotransactionEvent.GetPurchaseEvent>) {
        socialProviders.add(block())
    }

    /**
     * Appends the handler created by [block] to [navigationProviders].
     * @param block lambda function that creates single [EventHandler]
     */
    fun addNavigationProvider(block: () -> EventHandler<MicrotransactionEvent.OtherTransactionEvent>) {
        navigationProviders.add(block())
    }

    /**
     * Appends the handler created by [block] to [storyProviders].
     * @param block lambda function that creates single [EventHandler]
     */
    fun addStoryProvider(block: () -> EventHandler<MicrotransactionEvent.DefaultTransactionEvent>) {
        storyProviders.add(block())
    }

    /**
     * Appends the handler created by [block] to [streamProviders].
     * @param block lambda function that creates single [EventHandler]
     */
    fun addStreamProvider(block: () -> EventHandler<MicrotransactionEvent.SendGiftEvent>) {
        streamProviders.add(block())
    }

    /**
     * Create [TransactionEventRouter] with all the handlers that were added.
     */
    fun build(): EventHandler<MicrotransactionEvent> = TransactionEventRouter(
            CompositeHandler(*genericProviders.toTypedArray()),
            CompositeHandler(*socialProviders.toTypedArray()),
            CompositeHandler(*navigationProviders.toTypedArray()),
            CompositeHandler(*storyProviders.toTypedArray()),
            CompositeHandler(*streamProviders.toTypedArray())
    )
}
