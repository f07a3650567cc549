/*
 * Collects handlers for the five StoryEvent subtypes, then merges each list into a
 * CompositeHandler and passes the five to StoryEventRouter. Each add function invokes its block at
 * once and appends the result, so registration order per subtype is kept and duplicates stay. No
 * call is required before build.
 */
package com.quariren.android.analytics.bundle

import com.quariren.android.analytics.CompositeHandler
import com.quariren.android.analytics.EventHandler
import com.quariren.android.analytics.event.StoryEvent

class StoryEventRouterBuilder internal constructor() {

    /**
     * Each list may stay empty, and build still produces a CompositeHandler for it.
     */
    private val createHandlers: MutableList<EventHandler<StoryEvent.CreateEvent>> = mutableListOf()
    private val deleteHandlers: MutableList<EventHandler<StoryEvent.StoryStartEvent>> = mutableListOf()
    private val discardHandlers: MutableList<EventHandler<StoryEvent.StoryStopEvent>> = mutableListOf()
    private val publishHandlers: MutableList<EventHandler<StoryEvent.PublishEvent>> = mutableListOf()
    private val viewHandlers: MutableList<EventHandler<StoryEvent.ViewEvent>> = mutableListOf()

    fun addCreate(block: () -> EventHandler<StoryEvent.CreateEvent>) {
        createHandlers.add(block())
    }

    /**
     * Registers a StoryStartEvent handler, and build passes this list into the router's delete
     * slot.
     */
    fun addDelete(block: () -> EventHandler<StoryEvent.StoryStartEvent>) {
        deleteHandlers.add(block())
    }

    fun addDiscard(block: () -> EventHandler<StoryEvent.StoryStopEvent>) {
        discardHandlers.add(block())
    }

    fun addPublish(block: () -> EventHandler<StoryEvent.PublishEvent>) {
        publishHandlers.add(block())
    }

    fun addView(block: () -> EventHandler<StoryEvent.ViewEvent>) {
        viewHandlers.add(block())
    }

    /**
     * The arrays are snapshots of the lists, so handlers added after build are never routed. The
     * positional arguments are type-checked, so swapping two slots of different event types fails
     * to compile.
     */
    internal fun build(): EventHandler<StoryEvent> {
        val createHandler = CompositeHandler(*createHandlers.toTypedArray())
        val deleteHandler = CompositeHandler(*deleteHandlers.toTypedArray())
        val discardHandler = CompositeHandler(*discardHandlers.toTypedArray())
        val publishHandler = CompositeHandler(*publishHandlers.toTypedArray())
        val viewHandler = CompositeHandler(*viewHandlers.toTypedArray())
        return StoryEventRouter(createHandler, deleteHandler, discardHandler, publishHandler, viewHandler)
    }
}
