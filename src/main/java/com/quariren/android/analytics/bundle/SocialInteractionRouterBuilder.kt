/*
 * Gathers invite and share handlers for SocialInteraction events and wraps each group in a
 * CompositeHandler at build time. Unlike the lateinit builders, nothing here is required, and
 * either list may stay empty.
 */
package com.quariren.android.analytics.bundle

import com.quariren.android.analytics.CompositeHandler
import com.quariren.android.analytics.EventHandler
import com.quariren.android.analytics.event.SocialInteraction

class SocialInteractionRouterBuilder internal constructor() {


    /**
     * addInvite appends to this list in call order. Each block is invoked at once and duplicates
     * are kept.
     */
    private val inviteHandlers: MutableList<EventHandler<SocialInteraction.InviteEvent>> = mutableListOf()
    private val shareHandlers: MutableList<EventHandler<SocialInteraction.Share>> = mutableListOf()

    fun addInvite(block: () -> EventHandler<SocialInteraction.InviteEvent>) {
        inviteHandlers.add(block())
    }

    fun addShare(block: () -> EventHandler<SocialInteraction.Share>) {
        shareHandlers.add(block())
    }

    /**
     * The arrays are copies, so handlers added after build are not seen by the returned router.
     */
    internal fun build(): EventHandler<SocialInteraction> {
        val inviteHandler = CompositeHandler(*inviteHandlers.toTypedArray())
        val shareHandler = CompositeHandler(*shareHandlers.toTypedArray())
        return SocialInteractionRouter(inviteHandler, shareHandler)
    }
}
