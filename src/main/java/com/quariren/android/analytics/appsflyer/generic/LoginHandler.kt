/*
 * Reports each login to AppsFlyer as a "Login" event whose Method parameter names the sign-in
 * source.
 */
package com.quariren.android.analytics.appsflyer.generic

import com.quariren.android.analytics.EventHandler
import com.quariren.android.analytics.appsflyer.AppsFlyerTracker
import com.quariren.android.analytics.event.GenericEvent

class LoginHandler(private val context: AppsFlyerTracker)
    : EventHandler<GenericEvent.ActionEvent.LoginEvent> {

    override fun handle(event: GenericEvent.ActionEvent.LoginEvent) {
        // This when has no else, so adding a Source value stops compilation until the new value
        // gets a label here.
        val method = when (event.source) {
            GenericEvent.ActionEvent.LoginEvent.Source.EMAIL -> "Email"
            GenericEvent.ActionEvent.LoginEvent.Source.FACEBOOK -> "Facebook"
        }
        context.trackEvent("Login",
                Pair("Method", method))
    }
}
