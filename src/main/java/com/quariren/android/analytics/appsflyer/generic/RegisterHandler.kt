/*
 * Reports each sign-up to AppsFlyer as a "Registration" event whose Method parameter names the
 * sign-up source.
 */
package com.quariren.android.analytics.appsflyer.generic

import com.quariren.android.analytics.EventHandler
import com.quariren.android.analytics.appsflyer.AppsFlyerTracker
import com.quariren.android.analytics.event.GenericEvent

class RegisterHandler(private val context: AppsFlyerTracker)
    : EventHandler<GenericEvent.ActionEvent.RegisterEvent> {

    override fun handle(event: GenericEvent.ActionEvent.RegisterEvent) {
        // This when has no else, so adding a Source value stops compilation until the new value
        // gets a label here.
        val method = when (event.source) {
            GenericEvent.ActionEvent.RegisterEvent.Source.EMAIL -> "Email"
            GenericEvent.ActionEvent.RegisterEvent.Source.FACEBOOK -> "Facebook"
        }
        context.trackEvent("Registration",
                Pair("Method", method))
    }
}
