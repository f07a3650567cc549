package com.quariren.android.observer

import java.util.LinkedList

/**
 * Class that helps with the observer pattern, allowing callers to register and unregister
 * listeners.
 */
open class ObserverList<O : Any>
/**
 * @param addAtEnd            when `true`, every element added will be added at the end of the
 * list.
 * @param stopOnHandled       whether to stop notifying observers when one returns that it
 * has handled the notification.
 */
constructor(
    private val addAtEnd: Boolean = false,
    private val stopOnHandled: Boolean = false) {

    private val observers = LinkedList<O>()

    private var changed: Boolean = false

    /**
     * Notify the observers.
     *
     * @param notification the notification, which is applied for each observer.
     * @return true if the notification was handled.
     */
    open fun notifyObservers(notification: O.() -> Boolean): Boolean {
        // Iterates a copy, so observers can register or unregister from inside a notification.
        val observersCopy = LinkedList<O>()
        observersCopy.addAll(observers)
        // Reset here so that a change made during this pass causes observers removed mid-pass to
        // be skipped.
        changed = false

        var handled = false

        for (observer in observersCopy) {
            if (changed && !observers.contains(observer)) {
                continue
            }

            // Once an observer returns true, later observers are not invoked and the result stays
            // true. stopOnHandled only ends the loop early.
            if (!handled) {
                handled = notification(observer)
            } else {
                handled = true
            }

            if (stopOnHandled && handled) {
                break
            }
        }

        return handled
    }

    /**
     * Add or remove an observer (depending on `add`).
     *
     * @param observer the observer to add or remove.
     * @param add      true to add the observer, false to remove it.
     * @return true if the target list have been changed.
     */
    open fun register(observer: O, add: Boolean): Boolean = if (add) addObserver(observer) else removeObserver(observer)

    private fun addObserver(observer: O): Boolean {
        // Duplicates are rejected and the list is left unchanged.
        if (observers.contains(observer)) {
            return false
        }

        if (addAtEnd) {
            observers.addLast(observer)
        } else {
            // By default the newest observer is notified first.
            observers.addFirst(observer)
        }

        changed = true
        return true
    }

    private fun removeObserver(observer: O): Boolean {
        // Returns false when the observer was not registered.
        changed = observers.remove(observer)
        return changed
    }

    companion object

}
