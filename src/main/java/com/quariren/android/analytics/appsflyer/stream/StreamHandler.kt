/*
 * Maps stream actions to AppsFlyer events. A view sends "Stream View" and a start sends "Go Live",
 * both carrying the stream's tags as Category. The other four actions send nothing.
 */
package com.quariren.android.analytics.appsflyer.stream

import com.quariren.android.analytics.EventHandler
import com.quariren.android.analytics.appsflyer.AppsFlyerTracker
import com.quariren.android.analytics.event.StreamEvent

class StreamHandler(private val context: AppsFlyerTracker): EventHandler<StreamEvent> {

    override fun handle(event: StreamEvent) = when (event.action) {

        StreamEvent.Action.VIEW -> context.trackEvent("Stream View",
                "Category" to event.stream!!.tags.joinToString(""))

        StreamEvent.Action.START -> context.trackEvent("Go Live",
                "Category" to event.stream!!.tags.joinToString(""),
                "Is Public" to
                        "public".equals(event.stream.privacy, true))

        StreamEvent.Action.DISCARD,
        StreamEvent.Action.DELETE,
        StreamEvent.Action.REJECT,
        StreamEvent.Action.STORE -> {}
    }
}
