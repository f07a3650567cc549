/*
 * Routes each StoryEvent to one of five handlers by subtype.
 */
package com.quariren.android.analytics.bundle

import com.quariren.android.analytics.EventHandler
import com.quariren.android.analytics.event.StoryEvent

/**
 * The field names do not follow the event types: delete receives StoryStartEvent and discard
 * receives StoryStopEvent, as with the builder's addDelete and addDiscard.
 */
class StoryEventRouter internal constructor(
    private val create: EventHandler<StoryEvent.CreateEvent>,
    private val delete: EventHandler<StoryEvent.StoryStartEvent>,
    private val discard: EventHandler<StoryEvent.StoryStopEvent>,
    private val publish: EventHandler<StoryEvent.PublishEvent>,
    private val view: EventHandler<StoryEvent.ViewEvent>) : EventHandler<StoryEvent> {

    override fun handle(event: StoryEvent) {
        // This when lists five subtypes with no else, so StoryEvent must be sealed with exactly
        // these. A sixth subtype needs a branch here.
        return when (event) {
            is StoryEvent.CreateEvent -> create.handle(event)
            is StoryEvent.StoryStartEvent -> delete.handle(event)
            is StoryEvent.StoryStopEvent -> discard.handle(event)
            is StoryEvent.PublishEvent -> publish.handle(event)
            is StoryEvent.ViewEvent -> view.handle(event)
        }
    }
}
