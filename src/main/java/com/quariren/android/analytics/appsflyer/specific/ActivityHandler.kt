/*
 * For specific events in the CREATE state whose data is an Activity, passes that activity to
 * AppsFlyer for deep-link data. All other states and data are ignored.
 */
package com.quariren.android.analytics.appsflyer.specific

import android.app.Activity
import com.quariren.android.analytics.EventHandler
import com.quariren.android.analytics.appsflyer.AppsFlyerTracker
import com.quariren.android.analytics.event.SpecificEvent

class ActivityHandler(private val context: AppsFlyerTracker)
    : EventHandler<SpecificEvent<*>> {

    override fun handle(event: SpecificEvent<*>) {
        when (event.state) {
            SpecificEvent.State.CREATE -> trackIfActivity(event.data)
            else -> {}
        }
    }

    private fun trackIfActivity(data: Any?) {
        if (data is Activity) {
            context.trackActivity(data)
        }
    }
}
