/*
 * Splits GenericEvent between a click handler and an action handler by subtype.
 */
package com.quariren.android.analytics.bundle

import com.quariren.android.analytics.EventHandler
import com.quariren.android.analytics.event.GenericEvent

class GenericEventRouter internal constructor(
    private val click: EventHandler<GenericEvent.GenericEventType>,
    private val action: EventHandler<GenericEvent.ActionEvent>) : EventHandler<GenericEvent> {

    override fun handle(event: GenericEvent) {
        // This when has no else yet must be exhaustive, so GenericEvent is a sealed type with
        // these two subtypes. A new subtype stops compilation until a branch is added here.
        return when (event) {
            is GenericEvent.GenericEventType -> click.handle(event)
            is GenericEvent.ActionEvent -> action.handle(event)
        }
    }
}
