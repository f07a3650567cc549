/*
 * Tracks a story's playback time on a Handler. start() backdates startTime by any elapsed time so
 * a stopped timer resumes, then ticks every 200 ms reporting progress. Past duration it resets
 * elapsed, reports full progress and calls onStarted. stop() only cancels pending ticks.
 */
package com.quariren.android.widget.story.timer

import android.os.Handler
import com.quariren.android.widget.story.StoryCallback

class StoryTimer(private var duration: Long, private val callback: StoryCallback) {

    private var startTime: Long = 0

    private var elapsed: Long = 0

    private val handler = Handler()

    private val ticker = object : Runnable {

        override fun run() {
            // Drops any queued tick, so calling start() while running still leaves one tick
            // pending.
            handler.removeCallbacks(this)

            elapsed = System.currentTimeMillis() - startTime

            if (elapsed <= duration) {
                handler.postDelayed(this, 200L)

                callback.onProgress(elapsed, duration)
            } else {
                elapsed = 0

                callback.onProgress(duration, duration)

                callback.onStarted()
            }
        }
    }

    fun start() {
        startTime = System.currentTimeMillis() - elapsed

        ticker.run()
    }

    fun stop() {
        handler.removeCallbacks(ticker)
    }
}
