/*
 * Sends each incoming Event to exactly one of seven category handlers, chosen by its runtime type,
 * and throws for events outside those categories. The handlers are fixed at construction, and the
 * builder in this package merges each multi-handler category into one handler.
 */
package com.quariren.android.analytics.bundle

import com.quariren.android.analytics.Event
import com.quariren.android.analytics.EventHandler
import com.quariren.android.analytics.event.GenericEvent
import com.quariren.android.analytics.event.MicrotransactionEvent
import com.quariren.android.analytics.event.NavigationEvent
import com.quariren.android.analytics.event.SocialInteraction
import com.quariren.android.analytics.event.SpecificEvent
import com.quariren.android.analytics.event.StoryEvent
import com.quariren.android.analytics.event.StreamEvent

/**
 * Only code in this module can call the constructor, so routers come from the builder.
 */
class EventRouter internal constructor(
    private val generic: EventHandler<GenericEvent>,
    private val transaction: EventHandler<MicrotransactionEvent>,
    private val navigation: EventHandler<NavigationEvent>,
    private val socialInteraction: EventHandler<SocialInteraction>,
    private val story: EventHandler<StoryEvent>,
    private val stream: EventHandler<StreamEvent>,
    private val specific: EventHandler<SpecificEvent<*>>) : EventHandler<Event> {

    override fun handle(event: Event) {
        // Branches are tested from top to bottom and the first matching type wins. An unmatched
        // event reaches require(false), which throws IllegalArgumentException with the event's
        // string form in its message.
        when (event) {
            is GenericEvent -> generic.handle(event)
            is MicrotransactionEvent -> transaction.handle(event)
            is NavigationEvent -> navigation.handle(event)
            is SocialInteraction -> socialInteraction.handle(event)
            is StoryEvent -> story.handle(event)
            is StreamEvent -> stream.handle(event)
            is SpecificEvent<*> -> specific.handle(event)
            else -> require(false) { "This Event is not supported :$event" }
        }
    }
}
