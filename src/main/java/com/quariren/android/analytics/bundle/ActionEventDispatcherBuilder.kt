/*
 * Gathers listeners for each action-event subtype into separate lists. build then wraps each list
 * in a CompositeHandler and passes all six to a new ActionEventDispatcher. Listeners must be added
 * before build is called, because later additions do not reach a dispatcher that has already been
 * built.
 */
package com.quariren.android.analytics.bundle

import com.quariren.android.analytics.CompositeHandler
import com.quariren.android.analytics.EventHandler
import com.quariren.android.analytics.event.GenericEvent.ActionEvent.IdentificationEvent
import com.quariren.android.analytics.event.GenericEvent.ActionEvent.LoginEvent
import com.quariren.android.analytics.event.GenericEvent.ActionEvent.PlainActionEvent
import com.quariren.android.analytics.event.GenericEvent.ActionEvent.PlainActionEvent2
import com.quariren.android.analytics.event.GenericEvent.ActionEvent.PushNotificationRegisterEvent
import com.quariren.android.analytics.event.GenericEvent.ActionEvent.RegisterEvent

class ActionEventDispatcherBuilder {

    /**
     * Each list keeps its listeners in the order they were added, and that order is the order
     * CompositeHandler receives them. There is one list per constructor parameter of
     * ActionEventDispatcher.
     */
    private val coinsListeners = mutableListOf<EventHandler<PlainActionEvent>>()
    private val loginListeners = mutableListOf<EventHandler<LoginEvent>>()
    private val logoutListeners = mutableListOf<EventHandler<PlainActionEvent2>>()
    private val registerListeners = mutableListOf<EventHandler<RegisterEvent>>()
    private val identificationListeners = mutableListOf<EventHandler<IdentificationEvent>>()
    private val pushNotificationRegisterListeners = mutableListOf<EventHandler<PushNotificationRegisterEvent>>()

    /**
     * The block runs once, right away, and only the handler it returns is stored. Calling this
     * method twice with the same block therefore registers two separate handlers.
     */
    fun addCoinsListener(block: () -> EventHandler<PlainActionEvent>) {
        coinsListeners.add(block())
    }

    fun addLoginListener(block: () -> EventHandler<LoginEvent>) {
        loginListeners.add(block())
    }

    fun addRegisterListener(block: () -> EventHandler<RegisterEvent>) {
        registerListeners.add(block())
    }

    fun addIdentificationListener(block: () -> EventHandler<IdentificationEvent>) {
        identificationListeners.add(block())
    }

    fun addPushNotificationRegisterListener(block: () -> EventHandler<PushNotificationRegisterEvent>) {
        pushNotificationRegisterListeners.add(block())
    }

    /**
     * Each call snapshots the current lists, since toTypedArray copies them. Calling build twice
     * gives two independent dispatchers, and listeners added afterwards are not seen by either.
     */
    fun build(): ActionEventDispatcher {
        val coinsEventHandler = CompositeHandler(*coinsListeners.toTypedArray())
        val loginEventHandler = CompositeHandler(*loginListeners.toTypedArray())
        val logoutEventHandler = CompositeHandler(*logoutListeners.toTypedArray())
        val registerEventHandler = CompositeHandler(*registerListeners.toTypedArray())
        val identificationEventHandler = CompositeHandler(*identificationListeners.toTypedArray())
        val pushNotificationRegisterEventHandler = CompositeHandler(*pushNotificationRegisterListeners.toTypedArray())
        // The arguments are positional and must follow the constructor order: coins, login,
        // logout, register, identification, push notification register.
        return ActionEventDispatcher(coinsEventHandler, loginEventHandler,
                logoutEventHandler, registerEventHandler, identificationEventHandler, pushNotificationRegisterEventHandler)
    }

}
