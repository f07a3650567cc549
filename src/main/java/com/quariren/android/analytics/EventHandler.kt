/*
 * Contract for an event handler; onEvent and track are aliases that just call handle.
 */
package com.quariren.android.analytics

interface EventHandler<in T : Event> {
    fun handle(event: T)

    fun onEvent(event: T) = handle(event)

    fun track(event: T) = handle(event)
}
