/*
 * Sets up OneSignal when the object is constructed and then sends profile and statistics data
 * about a user as OneSignal tags.
 */
package com.quariren.android.analytics.user

import android.app.Application
import com.onesignal.OneSignal
import com.quariren.android.utils.TimeFormatter
import com.quariren.sdk.model.User
import org.json.JSONObject

class UserAnalytics(context: Application) {

    /**
     * OneSignal is initialised when this object is created, so the instance must exist before
     * trackUser sends any tags.
     */
    init {
        OneSignal.startInit(context)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .unsubscribeWhenNotificationsAreDisabled(true)
                .init()
    }

    fun trackUser(user: User) {
        val jsonData = JSONObject()
        jsonData.put("gender", user.profile.gender.toString().toLowerCase())
        // toEpochSecond returns seconds and the formatter receives milliseconds. For example,
        // 1,600,000,000 s becomes 1,600,000,000,000 ms.
        jsonData.put("created_at", TimeFormatter.formatIsoDate(user.createdAt.toEpochSecond() * 1000))
        // If the user has no statistics, none of the four counting tags are sent.
        user.statistics?.let {
            jsonData.put("stream_count", it.totalStreams)
            // Null counts are treated as zero. For example, 12 live views and null VOD views send
            // a total_views of 12.
            val liveViews = it.totalLiveViews ?: 0
            val vodViews = it.totalVodViews ?: 0
            jsonData.put("total_views", liveViews + vodViews)
            jsonData.put("following_count", it.totalFollowedUsers ?: 0)
            jsonData.put("followers_count", it.totalFollowerUsers ?: 0)
        }
        jsonData.put("has_bio", user.profile?.biography?.isNotEmpty() ?: false)
        val language = user.profile?.language
        // The language tag is left out when the language is null or empty, rather than being sent
        // blank.
        if (!language.isNullOrEmpty()) {
            jsonData.put("broadcast_language", language)
        }
        OneSignal.sendTags(jsonData)
    }
}
