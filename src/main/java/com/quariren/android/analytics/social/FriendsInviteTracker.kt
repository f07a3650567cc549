/*
 * Reports a friend invite under "Social Interaction" / "Friends Invite", labelled by the channel
 * the invite went through.
 */
package com.quariren.android.analytics.social

import com.quariren.android.analytics.EventHandler
import com.quariren.android.analytics.event.SocialInteraction
import com.quariren.android.analytics.event.SocialInteraction.InviteEvent
import com.quariren.android.analytics.google.AnalyticsTracker

class FriendsInviteTracker(private val tracker: AnalyticsTracker) : EventHandler<SocialInteraction.InviteEvent> {
    override fun handle(event: SocialInteraction.InviteEvent) {
        // Fixed targets are matched by equality and get set labels, while a TextInviteSender
        // supplies its own value as the label; the when is exhaustive, so any new sender must be
        // added here.
        val label: String? = when (event.sender) {
            InviteEvent.InviteSender.FacebookTarget -> "Facebook"
            InviteEvent.InviteSender.MessengerTarget -> "Facebook Messenger"
            InviteEvent.InviteSender.WhatsappTarget -> "Whatsapp"
            InviteEvent.InviteSender.GoogleTarget -> "Google"
            InviteEvent.InviteSender.MoreTarget -> "More"
            is InviteEvent.InviteSender.TextInviteSender -> (event.sender as InviteEvent.InviteSender.TextInviteSender).value
        }
        tracker.trackEvent("Social Interaction", "Friends Invite", label)
    }
}
