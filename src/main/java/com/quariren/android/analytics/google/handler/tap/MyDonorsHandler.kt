/*
 * Logs a Generic event with the action "Tap My Donors" for each my-donors button event. No label
 * or value is sent, and no event field is read.
 */
package com.quariren.android.analytics.google.handler.tap

import com.quariren.android.analytics.EventHandler
import com.quariren.android.analytics.google.AnalyticsTracker
import com.quariren.android.analytics.event.GenericEvent.GenericEventType.MyDonorsButtonEvent

class MyDonorsHandler(
        private val context: AnalyticsTracker
) : EventHandler<MyDonorsButtonEvent> {

    override fun handle(event: MyDonorsButtonEvent) {
        context.trackEvent("Generic", "Tap My Donors")
    }
}
