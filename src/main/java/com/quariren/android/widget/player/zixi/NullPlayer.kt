/*
 * Stands in for a real Zixi player so StreamPlayer can call it before creation and after release
 * without null checks. The surface, disconnect and release calls do nothing, and connected reports
 * false, which keeps isPlaying false and makes applyScaleMode return before setDisplayMode.
 * StreamPlayer recognises this object by comparison to decide whether to create or drop a real
 * player.
 */
package com.quariren.android.widget.player.zixi

import com.velnorel.playersdk.ZixiLogEvents
import com.velnorel.playersdk.ZixiPlayer
import com.velnorel.playersdk.ZixiPlayerSessionStatistics

/**
 * Placeholder player used while no Zixi player has been created.
 */
object NullPlayer : ZixiPlayer {
    override fun autoReconnect(): Boolean {
        TODO("not implemented")
    }

    override fun setAutoReconnect(autoReconnect: Boolean) {
        TODO("not implemented")
    }

    override fun currentBitrate(): Int {
        TODO("not implemented")
    }

    override fun setCurrentBitrate(bitrateBps: Int) {
        TODO("not implemented")
    }

    /**
     * Ignored; a surface handed over before a real player exists is not kept here.
     */
    override fun setSurface(surface: Any?) {
    }

    override fun surfaceTeardown() {
    }

    override fun connect(url: String?, userKey: String?, fireKey: String?, keyExtraData: String?, statsInterval: Int) {
        TODO("not implemented")
    }

    override fun connected(): Boolean {
        return false
    }

    override fun getSessionInfo(): ZixiPlayerSessionStatistics {
        TODO("not implemented")
    }

    override fun setLogCallback(events: ZixiLogEvents?) {
        TODO("not implemented")
    }

    override fun setDisplayMode(displayMode: Int): Boolean {
        TODO("not implemented")
    }

    override fun getCurrentPTS90Khz(): Long {
        TODO("not implemented")
    }

    override fun disconnect() {
    }

    override fun release() {
    }

    override fun availableBitrates(): IntArray {
        TODO("not implemented")
    }

    override fun version(): String {
        TODO("not implemented")
    }
}
