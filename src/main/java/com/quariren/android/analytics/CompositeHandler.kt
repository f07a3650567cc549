/*
 * Passes each event to every wrapped handler, one after another in constructor order.
 */
package com.quariren.android.analytics

open class CompositeHandler<in T : Event>(
        private vararg val items: EventHandler<T>): EventHandler<T> {

    /**
     * Final, so subclasses cannot change how events fan out; if one handler throws, the handlers
     * after it are not called.
     */
    final override fun handle(event: T) {
        items.forEach { handler -> handler.handle(event) }
    }
}
