/*
 * Turns a login event into a Generic/Login event hit whose label names the login source. The when
 * is an expression, so a new Source value will not compile until it gets a label.
 */
package com.quariren.android.analytics.google.handler.action

import com.quariren.android.analytics.EventHandler
import com.quariren.android.analytics.google.AnalyticsTracker
import com.quariren.android.analytics.event.GenericEvent.ActionEvent.LoginEvent

class LoginEventHandler(
        private val context: AnalyticsTracker
) : EventHandler<LoginEvent> {

    override fun handle(event: LoginEvent) {
        val label = when (event.source) {
            LoginEvent.Source.EMAIL -> "Email"
            LoginEvent.Source.FACEBOOK -> "Facebook"
        }
        context.trackEvent("Generic", "Login", label)
    }
}
