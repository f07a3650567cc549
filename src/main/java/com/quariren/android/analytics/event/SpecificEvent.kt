/*
 * Pairs a lifecycle State with any non-null payload, tagged with Category.SPECIFIC.
 */
package com.quariren.android.analytics.event

import com.quariren.android.analytics.Event

data class SpecificEvent<out T : Any>(val state: State,
                                      val data: T) : Event(Category.SPECIFIC) {

    enum class State {
        CREATE,
        START,
        STOP,
        DESTROY
    }
}
