/*
 * Control handle whose methods default to no-ops; NO_OP exposes a do-nothing instance to Java.
 */
package com.quariren.android.widget.player

interface Player {
    fun play() {}

    fun pause() {}

    fun stop() {}

    fun release() {}

    object NoOpPlayer : Player

    companion object {
        @JvmField
        val NO_OP = NoOpPlayer
    }
}
