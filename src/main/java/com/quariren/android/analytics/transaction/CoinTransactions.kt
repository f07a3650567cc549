/*
 * Converts a Purchase2 into a Google Analytics ecommerce Product, using the purchase's name and
 * price.
 */
package com.quariren.android.analytics.transaction

import com.quariren.android.iap.util.Purchase2

/**
 * If no id is passed, it defaults to the string "0".
 */
fun Purchase2.createCoinTransaction(id: String = 0.toString()): com.google.android.gms.analytics.ecommerce.Product {
    return com.google.android.gms.analytics.ecommerce.Product()
            .setId(id)
            .setName(name)
            .setPrice(price)
            .setCategory("Quariren Coins")
            .setBrand("Quariren")
}
