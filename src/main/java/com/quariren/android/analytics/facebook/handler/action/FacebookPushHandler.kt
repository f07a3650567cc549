/*
 * Forwards the registration id of each push registration event to FacebookLogger, so every such
 * event received registers that token with Facebook.
 */
package com.quariren.android.analytics.facebook.handler.action

import com.quariren.android.analytics.EventHandler
import com.quariren.android.analytics.facebook.FacebookLogger
import com.quariren.android.analytics.event.GenericEvent.ActionEvent.PushNotificationRegisterEvent

class FacebookPushHandler(private val context: FacebookLogger)
    : EventHandler<PushNotificationRegisterEvent> {

    override fun handle(event: PushNotificationRegisterEvent) = context.registerPushToken(event.registrationId)
}
