/*
 * Wraps the AppsFlyer SDK singleton for the app. Constructing the tracker registers a conversion
 * listener and starts tracking. The public methods forward user ids, named events, purchases, push
 * tokens and activities to that same singleton. The listener keeps a boolean in the app's shared
 * preferences so an install deep link is opened at most once. Of the listener's four callbacks,
 * only the install-data callback does any work.
 */
package com.quariren.android.analytics.appsflyer

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import com.appsflyer.AppsFlyerConversionListener
import com.appsflyer.AppsFlyerLib
import com.crashlytics.android.Crashlytics
import com.quariren.android.iap.util.Purchase2
import com.quariren.android.utils.PreferencesUtils

class AppsFlyerTracker(private val context: Application) {

    init {
        // Opens the deep link from the install conversion data only once per install
        val conversionDataListener = object: AppsFlyerConversionListener {

            // Read from preferences on every access, so it sees a flag written during an earlier
            // launch.
            val isInstallHandled: Boolean
                get() = PreferencesUtils.getPreferences(context)
                        .getBoolean("key_install_conversion_handled", false)

            override fun onInstallConversionDataLoaded(map: MutableMap<String, String>) {
                if (!isInstallHandled) {
                    val value = extractValue(map, "")
                    if (value != null && value.isNotEmpty()) {
                        // openDeepLink catches its own exceptions, so the flag is set even when no
                        // activity could open the link, and the link is not tried again.
                        openDeepLink(value)
                        markInstallHandled()
                    }
                }


            }
            override fun onInstallConversionFailure(message: String) {

            }

            override fun onAppOpenAttribution(map: MutableMap<String, String>) {

            }

            override fun onAttributionFailure(error: String) {

            }

            // Returns the first non-empty value among the given keys, in the order they are
            // passed, or null when none match.
            private fun extractValue(map: Map<String, String>, vararg  params: String): String? {
                params.forEach {name ->
                    val value = map[name]
                    if (value != null && !value.isEmpty()) {
                        return value
                    }
                }
                return null
            }

            private fun openDeepLink(link: String) {
                try {
                    val linkIntent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
                    // The context is the Application, not an Activity, and Android requires a new
                    // task to start an activity from such a context.
                    linkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.startActivity(linkIntent)
                } catch (e: Exception) {
                    Crashlytics.logException(e)
                }
            }

            private fun markInstallHandled() {
                PreferencesUtils.getEditor(context)
                        .putBoolean("key_install_conversion_handled", true)
                        .apply()
            }
        }
        // Runs once per tracker instance; any further instance would call init and startTracking
        // on the shared singleton again.
        with(AppsFlyerLib.getInstance()) {
            init("", conversionDataListener)
            setDebugLog(false)
            setAppInviteOneLink("")
            startTracking(context)
        }
    }

    fun setUserId(userId: String) {
        AppsFlyerLib.getInstance().setCustomerUserId(userId)
    }

    /**
     * mapOf keeps the last pair for a repeated key, so ("A" to 1, "A" to 2) sends A=2; with no
     * pairs an empty map is sent.
     */
    fun trackEvent(action: String, vararg values: Pair<String, Any?> = emptyArray()) {
        AppsFlyerLib.getInstance().trackEvent(context, action, mapOf(*values))
    }

    fun trackPurchase(action: String, details: Purchase2) {
        AppsFlyerLib.getInstance().trackEvent(
                context, action, mapOf(
                "af_revenue" to details.priceAmount,
                "af_content_type" to details.type,
                "af_content_id" to details.sku,
                "af_currency" to details.currency
        ))
    }

    fun trackUserEvent(id: String) {
        AppsFlyerLib.getInstance().updateServerUninstallToken(context, id)
    }

    fun trackActivity(activity: Activity) {
        AppsFlyerLib.getInstance().sendDeepLinkData(activity)
    }
}
