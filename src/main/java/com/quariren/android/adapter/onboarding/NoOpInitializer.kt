/*
 * Page initializer that leaves the inflated view untouched; OnboardingPage uses it as its default.
 */
package com.quariren.android.adapter.onboarding

import android.view.View

object NoOpInitializer : (View) -> Unit {
    override fun invoke(view: View) {
    }
}
