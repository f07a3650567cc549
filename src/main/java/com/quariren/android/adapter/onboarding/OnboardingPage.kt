/*
 * Pairs a layout resource with an initializer: createView inflates the layout without attaching
 * it, runs the initializer on the still-detached row, then adds the row to the parent and returns
 * it.
 */
package com.quariren.android.adapter.onboarding

import android.support.annotation.LayoutRes
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

class OnboardingPage(@LayoutRes private val layoutRes: Int,
                     private val initializer: (View) -> Unit = NoOpInitializer) {

    fun createView(parent: ViewGroup): ViewGroup {
        val itemLayoutInflater = LayoutInflater.from(parent.context)
        // The layout's root must be a ViewGroup, or this cast throws.
        val row = itemLayoutInflater.inflate(layoutRes, parent, false) as ViewGroup
        initializer(row)
        parent.addView(row)
        return row
    }

}
