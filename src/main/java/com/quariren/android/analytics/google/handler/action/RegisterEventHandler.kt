/*
 * Turns a register event into a Generic/Registration event hit whose label names the sign-up
 * source. The when is an expression, so a new Source value will not compile until it gets a label.
 */
package com.quariren.android.analytics.google.handler.action

import com.quariren.android.analytics.EventHandler
import com.quariren.android.analytics.google.AnalyticsTracker
import com.quariren.android.analytics.event.GenericEvent.ActionEvent.RegisterEvent

class RegisterEventHandler(
        private val context: AnalyticsTracker
) : EventHandler<RegisterEvent> {

    override fun handle(event: RegisterEvent) {
        val label = when (event.source) {
            RegisterEvent.Source.EMAIL -> "Email"
            RegisterEvent.Source.FACEBOOK -> "Facebook"
        }
        context.trackEvent("Generic", "Registration", label)
    }
}
