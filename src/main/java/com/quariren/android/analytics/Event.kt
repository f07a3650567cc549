/*
 * Base class for analytics events; each one is tagged with one of seven fixed categories.
 */
package com.quariren.android.analytics

abstract class Event(private val category: Category) {

    enum class Category {
        STREAM,
        MY_STORY,
        SOCIAL,
        NAVIGATION,
        TRANSACTIONS,
        GENERIC,
        SPECIFIC
    }
}
