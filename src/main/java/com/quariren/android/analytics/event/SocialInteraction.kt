/*
 * Defines the events tagged with Category.SOCIAL: invites, keyed by a sealed InviteSender, and
 * shares, keyed by who shared and where.
 */
package com.quariren.android.analytics.event

import com.quariren.android.analytics.Event

sealed class SocialInteraction : Event(Category.SOCIAL) {

    data class InviteEvent(val sender: InviteSender) : SocialInteraction() {
        /**
         * Parent for sender classes.
         */
        sealed class InviteSender {
            /**
             * Each target is an object, so one shared instance exists and InviteEvent equality
             * holds for the same target.
             */
            object WhatsappTarget : InviteSender()
            object GoogleTarget : InviteSender()
            object FacebookTarget : InviteSender()
            object MessengerTarget : InviteSender()
            object MoreTarget : InviteSender()
            class TextInviteSender protected constructor() : InviteSender() {
                var value: String? = null
                    private set
            }
        }
    }

    /**
     * Equality compares both owner and sender, so a BROADCASTER share and a VIEWER share to
     * TWITTER differ.
     */
    data class Share(val owner: Owner, val sender: Sender) : SocialInteraction() {
        enum class Owner {
            BROADCASTER,
            VIEWER
        }

        enum class Sender {
            OTHERS,
            TWITTER
        }
    }
}
