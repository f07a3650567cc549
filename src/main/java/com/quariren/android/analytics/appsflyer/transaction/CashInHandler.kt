/*
 * Sends a "Complete Cash In" event with no parameters for every OtherTransactionEvent it receives.
 */
package com.quariren.android.analytics.appsflyer.transaction

import com.quariren.android.analytics.EventHandler
import com.quariren.android.analytics.appsflyer.AppsFlyerTracker
import com.quariren.android.analytics.event.MicrotransactionEvent

internal class CashInHandler(private val context: AppsFlyerTracker)
    : EventHandler<MicrotransactionEvent.OtherTransactionEvent> {

    override fun handle(event: MicrotransactionEvent.OtherTransactionEvent) {
       context.trackEvent("Complete Cash In")
    }
}
