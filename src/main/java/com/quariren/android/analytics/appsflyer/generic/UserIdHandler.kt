/*
 * Sets the AppsFlyer customer user id from the identification event's user id as a string; a null
 * id throws.
 */
package com.quariren.android.analytics.appsflyer.generic

import com.quariren.android.analytics.EventHandler
import com.quariren.android.analytics.appsflyer.AppsFlyerTracker
import com.quariren.android.analytics.event.GenericEvent

class UserIdHandler(private val context: AppsFlyerTracker)
    : EventHandler<GenericEvent.ActionEvent.IdentificationEvent> {

    override fun handle(event: GenericEvent.ActionEvent.IdentificationEvent) {
        context.setUserId(event.user.id!!.toString())
    }
}
