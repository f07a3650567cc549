/*
 * Logs a Generic/Tap Section event labelled "My Profile" for each profile event. The section
 * handlers share this action and differ only in the label.
 */
package com.quariren.android.analytics.google.handler.tap

import com.quariren.android.analytics.EventHandler
import com.quariren.android.analytics.google.AnalyticsTracker
import com.quariren.android.analytics.event.GenericEvent.GenericEventType.ProfileEvent

class ProfileSectionHandler(
        private val context: AnalyticsTracker
) : EventHandler<ProfileEvent> {

    override fun handle(event: ProfileEvent) {
        context.trackEvent("Generic", "Tap Section", "My Profile")
    }
}
