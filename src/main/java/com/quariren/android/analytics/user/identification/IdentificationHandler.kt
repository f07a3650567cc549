/*
 * Connects identification events to user analytics by passing the event's user to
 * UserAnalytics.trackUser.
 */
package com.quariren.android.analytics.user.identification

import com.quariren.android.analytics.EventHandler
import com.quariren.android.analytics.event.GenericEvent.ActionEvent
import com.quariren.android.analytics.user.UserAnalytics

class IdentificationHandler(private val context: UserAnalytics) : EventHandler<ActionEvent.IdentificationEvent> {

    override fun handle(event: ActionEvent.IdentificationEvent) {
        context.trackUser(event.user)
    }

}
