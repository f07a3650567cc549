package com.quariren.android.analytics.transaction

import com.quariren.android.iap.util.Purchase2

/**
 * Callers that pass no id get the string "0".
 */
fun Purchase2.createCoinTransaction(id: String = 0.toString()): com.google.android.gms.analytics.a.a {
    return com.google.android.gms.analytics.a.a()
            .a(id)
            .b(name)
            .a(price)
            .d("Quariren Coins")
            .c("Quariren")
}
