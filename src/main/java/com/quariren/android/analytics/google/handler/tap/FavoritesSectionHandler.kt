/*
 * Logs a Generic/Tap Section event labelled "Favorites" for each favorites event. The section
 * handlers share this action and differ only in the label.
 */
package com.quariren.android.analytics.google.handler.tap

import com.quariren.android.analytics.EventHandler
import com.quariren.android.analytics.google.AnalyticsTracker
import com.quariren.android.analytics.event.GenericEvent.GenericEventType.FavoritesEvent

class FavoritesSectionHandler(
        private val context: AnalyticsTracker
) : EventHandler<FavoritesEvent> {

    override fun handle(event: FavoritesEvent) {
        context.trackEvent("Generic", "Tap Section", "Favorites")
    }
}
