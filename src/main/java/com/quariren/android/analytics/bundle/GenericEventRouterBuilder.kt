/*
 * Builds a GenericEventRouter from two sub-builders, one for each GenericEvent subtype. Both
 * configure calls must happen before build.
 */
package com.quariren.android.analytics.bundle

import com.quariren.android.analytics.EventHandler
import com.quariren.android.analytics.event.GenericEvent

class GenericEventRouterBuilder internal constructor() {
    /**
     * Reading either unset field in build throws UninitializedPropertyAccessException. Calling a
     * configure function again replaces the earlier handler.
     */
    private lateinit var click: EventHandler<GenericEvent.GenericEventType>
    private lateinit var action: EventHandler<GenericEvent.ActionEvent>

    fun configureClick(block: UiEventDispatcherBuilder.() -> Unit) {
        click = UiEventDispatcherBuilder().apply(block).build()
    }

    fun configureAction(block: ActionEventDispatcherBuilder.() -> Unit) {
        action = ActionEventDispatcherBuilder().apply(block).build()
    }

    internal fun build(): EventHandler<GenericEvent> {
        return GenericEventRouter(click, action)
    }
}
