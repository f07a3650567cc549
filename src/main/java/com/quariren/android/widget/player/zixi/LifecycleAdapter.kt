package com.quariren.android.widget.player.zixi

import com.quariren.android.widget.player.Player
import com.velnorel.playersdk.util.C

/**
 * Player controls of the Zixi playback; play and release keep the interface defaults.
 */
internal class LifecycleAdapter : Player {
    override fun pause() {
        if (C.SDK_INT > 23) {

        }
    }

    override fun stop() {
        if (C.SDK_INT > 23) {

        }
    }
}
