/*
 * Picks a Playback for the stored StreamEntity: a StreamPlayer when its state is LIVE, an
 * ExoPlayerWrapper otherwise. getPlayer returns null until setEntity gets a non-null entity, and
 * both players share one event listener.
 */
package com.quariren.android.widget.player.tools

import com.quariren.android.app.QuarirenSocialAppDelegate
import com.quariren.android.widget.player.Playback
import com.quariren.android.widget.player.exo.ExoPlayerWrapper
import com.quariren.android.widget.player.zixi.StreamPlayer
import com.quariren.sdk.model.StreamEntity

/**
 * Required to select proper player type for target stream entity
 */
internal class PlayerSelector(private val playbackCallback: Playback.EventListener) {

    private var entity: StreamEntity? = null

    /**
     * Returns the [Playback] instance, otherwise - null
     */
    fun getPlayer(): Playback? {
        // Each player is built on its first request and reused after that.
        val entity = entity ?: return null
        return if (entity.state == StreamEntity.StateEnum.LIVE) livePlayer
        else defaultPlayer
    }


    /**
     * Sets the stream entity
     */
    fun setEntity(entity: StreamEntity?) {
        this.entity = entity
    }

    /**
     * NONE mode does no locking, so the first access should stay on one thread.
     */
    private val defaultPlayer: Playback by lazy(LazyThreadSafetyMode.NONE) {
        ExoPlayerWrapper(QuarirenSocialAppDelegate.instance, playbackCallback)
    }

    private val livePlayer: Playback by lazy(LazyThreadSafetyMode.NONE) {
        StreamPlayer(QuarirenSocialAppDelegate.instance, playbackCallback)
    }
}
