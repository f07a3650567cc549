/*
 * Passes the identified user's id to the tracker as a string. The !! throws a NullPointerException
 * if the user has no id, so nothing is sent then.
 */
package com.quariren.android.analytics.google.handler.action

import com.quariren.android.analytics.EventHandler
import com.quariren.android.analytics.google.AnalyticsTracker
import com.quariren.android.analytics.event.GenericEvent.ActionEvent.IdentificationEvent

class UserIdHandler(
        private val context: AnalyticsTracker
) : EventHandler<IdentificationEvent> {

    override fun handle(event: IdentificationEvent) {
        context.setUserId(event.user.id!!.toString())
    }
}
