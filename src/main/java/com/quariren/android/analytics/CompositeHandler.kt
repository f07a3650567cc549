package com.quariren.android.analytics

open class CompositeHandler<in T : Event>(
        private val items: Array<EventHandler<T>> = emptyArray()): EventHandler<T> {

    final override fun handle(event: T) {
        items.forEach { handler -> handler.handle(event) }
    }
}
