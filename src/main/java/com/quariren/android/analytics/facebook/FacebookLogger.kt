/*
 * Hands a push registration id to the Facebook app events logger.
 */
package com.quariren.android.analytics.facebook

import com.facebook.appevents.AppEventsLogger

class FacebookLogger {

    fun registerPushToken(id: String) {
        AppEventsLogger.setPushNotificationsRegistrationId(id)
    }
}
