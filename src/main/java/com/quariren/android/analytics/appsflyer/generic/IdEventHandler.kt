/*
 * Sends the registration id from each push-registration event to the tracker, which hands it to
 * AppsFlyer as the server uninstall token.
 */
package com.quariren.android.analytics.appsflyer.generic

import com.quariren.android.analytics.EventHandler
import com.quariren.android.analytics.appsflyer.AppsFlyerTracker
import com.quariren.android.analytics.event.GenericEvent

class IdEventHandler(private val context: AppsFlyerTracker)
    : EventHandler<GenericEvent.ActionEvent.PushNotificationRegisterEvent> {

    override fun handle(event: GenericEvent.ActionEvent.PushNotificationRegisterEvent) {
        context.trackUserEvent(event.registrationId)
    }
}
