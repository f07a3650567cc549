/*
 * Logs a Microtransactions/Buy Coins event whose label comes from the flag. An enabled flag gives
 * "Prompted" and a disabled flag gives "Not Prompted".
 */
package com.quariren.android.analytics.google.handler.tap

import com.quariren.android.analytics.EventHandler
import com.quariren.android.analytics.google.AnalyticsTracker
import com.quariren.android.analytics.event.GenericEvent.GenericEventType.FlagEvent

class BuyCoinsHandler(
        private val context: AnalyticsTracker
) : EventHandler<FlagEvent> {

    override fun handle(event: FlagEvent) {
        context.trackEvent("Microtransactions", "Buy Coins", if (event.enabled) "Prompted" else "Not Prompted")
    }
}
