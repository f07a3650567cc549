/*
 * Routes each SocialInteraction to the invite handler or the share handler according to its
 * subtype.
 */
package com.quariren.android.analytics.bundle

import com.quariren.android.analytics.EventHandler
import com.quariren.android.analytics.event.SocialInteraction

class SocialInteractionRouter internal constructor(
    private val invite: EventHandler<SocialInteraction.InviteEvent>,
    private val share: EventHandler<SocialInteraction.Share>) : EventHandler<SocialInteraction> {


    override fun handle(event: SocialInteraction) {
        // This when is exhaustive without else, so a new SocialInteraction subtype needs a branch
        // here before the code compiles.
        return when (event) {
            is SocialInteraction.InviteEvent -> invite.handle(event)
            is SocialInteraction.Share -> share.handle(event)
        }
    }
}
