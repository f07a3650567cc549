/*
 * Wraps one Google Analytics tracker, built from the global_tracker XML config with advertising id
 * collection on, and turns app calls into hits. Event hits go through buildHitParams, which adds
 * only the optional fields that are non-null. setUserId and trackPurchase first set a field on the
 * tracker, so it stays on later hits, then send an extra screen-view hit that carries the value in
 * a custom dimension.
 */
package com.quariren.android.analytics.google

import android.app.Application
import com.google.android.gms.analytics.GoogleAnalytics
import com.google.android.gms.analytics.HitBuilders
import com.google.android.gms.analytics.ecommerce.Product
import com.google.android.gms.analytics.ecommerce.ProductAction
import com.quariren.android.R

class AnalyticsTracker(context: Application) {

    private val tracker = GoogleAnalytics.getInstance(context).newTracker(R.xml.global_tracker).apply {
        enableAdvertisingIdCollection(true)
    }

    fun setUserId(userId: String) {
        tracker.set("&uid", userId)
        // Custom dimension 1 carries the user id
        tracker.send(HitBuilders.ScreenViewBuilder()
                .setCustomDimension(1, userId)
                .build())
    }

    fun trackScreen(title: String) {
        // Only stores the screen name on the tracker and sends no hit, so the name applies to hits
        // sent afterwards.
        tracker.setScreenName(title)
    }

    fun trackEvent(category: String,
                   action: String,
                   label: String? = null,
                   value: Long? = null) {
        tracker.send(buildHitParams(category, action, label, value))
    }

    fun trackPurchase(category: String,
                      action: String,
                      label: String?,
                      currency: String,
                      product: Product,
                      productAction: ProductAction) {
        // The &cu field gets the upper-cased code, while dimension 2 below gets the currency as
        // passed: "usd" yields &cu=USD but dimension 2 = usd.
        tracker.set("&cu", currency.toUpperCase())
        // Custom dimension 2 carries the currency
        tracker.send(HitBuilders.ScreenViewBuilder()
                .setCustomDimension(2, currency)
                .build())
        // No value is passed, so this event hit carries the product and action but no numeric
        // value.
        tracker.send(buildHitParams(category, action, label, product = product, productAction = productAction))
    }

    fun trackProductView(title: String,
                       product: Product) {
        tracker.send(HitBuilders.ScreenViewBuilder().addImpression(product, title).build())
    }

    private fun buildHitParams(category: String,
                               action: String,
                               label: String? = null,
                               value: Long? = null,
                               product: Product? = null,
                               productAction: ProductAction? = null): Map<String, String> {
        return HitBuilders.EventBuilder(category, action)
                .apply {
                    if (label != null) setLabel(label)
                    if (value != null) setValue(value)
                    if (product != null) addProduct(product)
                    if (productAction != null) setProductAction(productAction)
                }
                .build()
    }

    private companion object
}
