package com.quariren.android.analytics

interface EventHandler<in T : Event> {
    fun handle(event: T)
}
