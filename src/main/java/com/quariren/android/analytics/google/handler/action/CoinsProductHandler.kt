/*
 * Reports a coins product impression for every plain action event and ignores what the event
 * holds. A new product with a fixed id, name, category and brand is built on each call. It is sent
 * on a screen-view hit labelled with the COINS screen title.
 */
package com.quariren.android.analytics.google.handler.action

import com.google.android.gms.analytics.ecommerce.Product
import com.quariren.android.analytics.EventHandler
import com.quariren.android.analytics.google.AnalyticsTracker
import com.quariren.android.analytics.event.GenericEvent.ActionEvent.PlainActionEvent
import com.quariren.android.analytics.event.NavigationEvent

class CoinsProductHandler(
        private val context: AnalyticsTracker
) : EventHandler<PlainActionEvent> {

    override fun handle(event: PlainActionEvent) {
        val product = Product()
                .setId("P001")
                .setName("Brightcast Coins")
                .setCategory("List")
                .setBrand("Brightcast")
        context.trackProductView(NavigationEvent.Screen.COINS.title, product)
    }
}
