/*
 * ProgressBar that can move smoothly between progress values, using one ObjectAnimator on its
 * progress property that is reused across calls.
 */
package com.quariren.android.widget

import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.animation.LinearInterpolator
import android.widget.ProgressBar

class SmoothProgressBar @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ProgressBar(context, attrs, defStyleAttr) {

    private var animator: ObjectAnimator? = null

    fun setProgressAnimated(progress: Int, animated: Boolean) {
        if (animated) {
            // A running animation is cancelled and restarted from the current progress, so a new
            // target continues from where the bar is.
            animator?.apply {
                cancel()
                setIntValues(getProgress(), progress)
            } ?: run {
                // Created on the first animated call; it runs for 200 ms at constant speed.
                animator = ObjectAnimator.ofInt(this, "progress", getProgress(), progress).apply {
                    duration = 200
                    interpolator = LinearInterpolator()
                }
            }
            animator?.start()
        } else {
            // Cancelling first stops a running animation from overwriting the value set directly.
            animator?.cancel()
            super.setProgress(progress)
        }
    }
}
