/*
 * Logs a Microtransactions event with the action "Tap Gift Box" for each gift box button event. No
 * label or value is sent, and no event field is read.
 */
package com.quariren.android.analytics.google.handler.tap

import com.quariren.android.analytics.EventHandler
import com.quariren.android.analytics.google.AnalyticsTracker
import com.quariren.android.analytics.event.GenericEvent.GenericEventType.GiftBoxButtonEvent

class GiftBoxHandler(
        private val context: AnalyticsTracker
) : EventHandler<GiftBoxButtonEvent> {

    override fun handle(event: GiftBoxButtonEvent) {
        context.trackEvent("Microtransactions", "Tap Gift Box")
    }
}
