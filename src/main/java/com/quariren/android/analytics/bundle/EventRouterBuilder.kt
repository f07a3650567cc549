/*
 * Collects handlers per event category through DSL-style calls and assembles them into an
 * EventRouter. Four categories hold a single handler made by a nested builder. The other three
 * take any number of handlers, which build merges into one CompositeHandler each. Calls can come
 * in any order, but all must come before build, which reads the current state once.
 */
package com.quariren.android.analytics.bundle

import com.quariren.android.analytics.CompositeHandler
import com.quariren.android.analytics.Event
import com.quariren.android.analytics.EventHandler
import com.quariren.android.analytics.event.GenericEvent
import com.quariren.android.analytics.event.MicrotransactionEvent
import com.quariren.android.analytics.event.NavigationEvent
import com.quariren.android.analytics.event.SocialInteraction
import com.quariren.android.analytics.event.SpecificEvent
import com.quariren.android.analytics.event.StoryEvent
import com.quariren.android.analytics.event.StreamEvent

class EventRouterBuilder internal constructor() {
    /**
     * These stay uninitialized until the matching configure call runs. Build reads all four, so
     * skipping any one makes build throw UninitializedPropertyAccessException. Calling a configure
     * function again replaces the earlier handler.
     */
    private lateinit var generic: EventHandler<GenericEvent>
    private lateinit var transaction: EventHandler<MicrotransactionEvent>
    private lateinit var social: EventHandler<SocialInteraction>
    private lateinit var story: EventHandler<StoryEvent>

    /**
     * Each add call appends, keeping duplicates and call order. An empty list still yields a
     * CompositeHandler with no members.
     */
    private val navigationHandlers: MutableList<EventHandler<NavigationEvent>> = mutableListOf()
    private val streamHandlers: MutableList<EventHandler<StreamEvent>> = mutableListOf()
    private val specificHandlers: MutableList<EventHandler<SpecificEvent<*>>> = mutableListOf()

    fun configureGeneric(block: GenericEventRouterBuilder.() -> Unit) {
        generic = GenericEventRouterBuilder().apply(block).build()
    }

    fun configureTransaction(block: EventBundle.() -> Unit) {
        transaction = EventBundle().apply(block).build()
    }

    /**
     * The block runs at once and only once, so the handler is created at configuration time, not
     * at build.
     */
    fun addNavigation(block: () -> EventHandler<NavigationEvent>) {
        navigationHandlers.add(block())
    }

    fun configureSocial(block: SocialInteractionRouterBuilder.() -> Unit) {
        social = SocialInteractionRouterBuilder().apply(block).build()
    }

    fun configureStory(block: StoryEventRouterBuilder.() -> Unit) {
        story = StoryEventRouterBuilder().apply(block).build()
    }

    fun addStream(block: () -> EventHandler<StreamEvent>) {
        streamHandlers.add(block())
    }

    fun addSpecific(block: () -> EventHandler<SpecificEvent<*>>) {
        specificHandlers.add(block())
    }

    internal fun build(): EventHandler<Event> {
        // toTypedArray copies the list, so handlers added after build do not reach the returned
        // router.
        val navigationHandler = CompositeHandler(*navigationHandlers.toTypedArray())
        val streamHandler = CompositeHandler(*streamHandlers.toTypedArray())
        val specificHandler = CompositeHandler(*specificHandlers.toTypedArray())

        return EventRouter(
            generic,
            transaction,
            navigationHandler,
            social,
            story,
            streamHandler,
            specificHandler
        )
    }
}
