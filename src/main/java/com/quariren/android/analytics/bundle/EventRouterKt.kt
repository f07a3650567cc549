/*
 * Entry point that applies the configuration block to a fresh EventRouterBuilder and returns the
 * router it builds.
 */
package com.quariren.android.analytics.bundle

import com.quariren.android.analytics.Event
import com.quariren.android.analytics.EventHandler

fun buildEventRouter(block: EventRouterBuilder.() -> Unit): EventHandler<Event> {
    return EventRouterBuilder().apply(block).build()
}
