/*
 * Records an Action on a stream, tagged with Category.STREAM. Because stream may be null, an event
 * can carry no StreamEntity.
 */
package com.quariren.android.analytics.event

import com.quariren.android.analytics.Event
import com.quariren.sdk.model.StreamEntity

data class StreamEvent(val action: Action, val stream : StreamEntity?) : Event(Category.STREAM) {
    enum class Action {
        START,
        DISCARD,
        REJECT,
        DELETE,
        STORE,
        VIEW
    }
}
