/*
 * Sends a "Send gift" event with no parameters to AppsFlyer for every SendGiftEvent.
 */
package com.quariren.android.analytics.appsflyer.transaction

import com.quariren.android.analytics.EventHandler
import com.quariren.android.analytics.appsflyer.AppsFlyerTracker
import com.quariren.android.analytics.event.MicrotransactionEvent

internal class GiftHandler(private val context: AppsFlyerTracker)
    : EventHandler<MicrotransactionEvent.SendGiftEvent> {

    override fun handle(event: MicrotransactionEvent.SendGiftEvent) {
        context.trackEvent("Send gift")
    }
}
