/*
 * Routes each incoming action event to the one handler that matches its concrete subtype. The
 * ActionEventDispatcherBuilder supplies those handlers. Callers can then pass any ActionEvent to
 * this single object.
 */
package com.quariren.android.analytics.bundle

import com.quariren.android.analytics.EventHandler
import com.quariren.android.analytics.event.GenericEvent.ActionEvent

class ActionEventDispatcher(
        private val coins: EventHandler<ActionEvent.PlainActionEvent>,
        private val login: EventHandler<ActionEvent.LoginEvent>,
        private val logout: EventHandler<ActionEvent.PlainActionEvent2>,
        private val register: EventHandler<ActionEvent.RegisterEvent>,
        private val identification: EventHandler<ActionEvent.IdentificationEvent>,
        private val pushNotificationRegister: EventHandler<ActionEvent.PushNotificationRegisterEvent>
) : EventHandler<ActionEvent> {

    override fun handle(event: ActionEvent) {
        // A when statement without an else only runs a matching branch. An ActionEvent of any type
        // other than these six calls nothing.
        when (event) {
            is ActionEvent.PlainActionEvent -> coins.onEvent(event)
            is ActionEvent.LoginEvent -> login.onEvent(event)
            is ActionEvent.PlainActionEvent2 -> logout.onEvent(event)
            is ActionEvent.RegisterEvent -> register.onEvent(event)
            is ActionEvent.IdentificationEvent -> identification.onEvent(event)
            is ActionEvent.PushNotificationRegisterEvent -> pushNotificationRegister.onEvent(event)
        }
    }

}
