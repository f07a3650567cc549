/*
 * Holds fixed onboarding settings: a single legal page, a raw-resource URI for the login video
 * built from the app's package name, and an aspect ratio.
 */
package com.quariren.android.adapter.onboarding

import android.content.Context
import com.quariren.android.R

class OnboardingConfig(context: Context) {

    val pages: List<OnboardingPage> = listOf(OnboardingPage(R.layout.onboarding_page_legal, LegalTextInitializer))

    val loginVideoUrl: String = "android.resource://${context.packageName}/raw/login_video"

    val aspectRatio = 1.6666666f

}
