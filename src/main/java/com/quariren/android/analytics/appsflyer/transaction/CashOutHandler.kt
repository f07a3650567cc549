/*
 * Sends a "Complete Cash Out" event with no parameters for every DefaultTransactionEvent it
 * receives.
 */
package com.quariren.android.analytics.appsflyer.transaction

import com.quariren.android.analytics.EventHandler
import com.quariren.android.analytics.appsflyer.AppsFlyerTracker
import com.quariren.android.analytics.event.MicrotransactionEvent

internal class CashOutHandler(private val context: AppsFlyerTracker)
    : EventHandler<MicrotransactionEvent.DefaultTransactionEvent> {

    override fun handle(event: MicrotransactionEvent.DefaultTransactionEvent) {
        context.trackEvent("Complete Cash Out")
    }
}
