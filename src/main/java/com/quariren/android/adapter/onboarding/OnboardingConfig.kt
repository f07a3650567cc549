package com.quariren.android.adapter.onboarding

import android.content.Context

class OnboardingConfig(context: Context) {

    val pages: List<OnboardingPage> = listOf()

    val loginVideoUrl: String = "android.resource://${context.packageName}/raw/login_video"

    val aspectRatio = 1.6666666f

}
