/*
 * Defines the events tagged with Category.GENERIC, split into two sealed branches: screen and
 * button events in GenericEventType, and account actions in ActionEvent. The private constructor
 * means only classes nested here can extend it, so a when over GenericEvent can be exhaustive.
 */
package com.quariren.android.analytics.event

import com.quariren.android.analytics.Event
import com.quariren.sdk.model.User

sealed class GenericEvent private constructor() : Event(Category.GENERIC) {

    sealed class GenericEventType : GenericEvent() {
        /**
         * A plain class, not a data class, so two FlagEvent instances with the same enabled value
         * are not equal.
         */
        class FlagEvent(val enabled: Boolean) : GenericEventType()
        class CashInButtonEvent : GenericEventType()
        class CashOutButtonEvent : GenericEventType()
        class DonorsButtonEvent : GenericEventType()
        class GiftBoxButtonEvent : GenericEventType()
        class MyDonorsButtonEvent : GenericEventType()
        class FavoritesEvent : GenericEventType()
        class HomeEvent : GenericEventType()
        class PopularEvent : GenericEventType()
        class ProfileEvent : GenericEventType()
    }

    sealed class ActionEvent : GenericEvent() {
        class PlainActionEvent : ActionEvent()
        data class IdentificationEvent(val user: User) : ActionEvent()
        class PlainActionEvent2 : ActionEvent()
        data class PushNotificationRegisterEvent(val registrationId: String) : ActionEvent()
        /**
         * LoginEvent and RegisterEvent each declare their own Source enum, so
         * LoginEvent.Source.EMAIL and RegisterEvent.Source.EMAIL are different types.
         */
        data class LoginEvent(val source: Source) : ActionEvent() {
            enum class Source {
                EMAIL,
                FACEBOOK
            }
        }
        data class RegisterEvent(val source: Source) : ActionEvent() {
            enum class Source {
                EMAIL,
                FACEBOOK
            }
        }
    }

}
