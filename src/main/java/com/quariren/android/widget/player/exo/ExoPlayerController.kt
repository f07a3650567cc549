package com.quariren.android.widget.player.exo

import android.content.Context
import android.net.Uri
import android.view.SurfaceView
import android.view.TextureView
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.aa
import com.google.android.exoplayer2.c_2
import com.google.android.exoplayer2.e
import com.google.android.exoplayer2.g
import com.google.android.exoplayer2.r
import com.google.android.exoplayer2.s
import com.google.android.exoplayer2.source.o
import com.google.android.exoplayer2.upstream.h
import com.google.android.exoplayer2.upstream.j
import com.google.android.exoplayer2.util.w
import com.google.android.exoplayer2.z
import com.quariren.android.widget.player.status.BufferingAction
import com.quariren.android.widget.player.status.ConnectedAction
import com.quariren.android.widget.player.status.ConnectingAction
import com.quariren.android.widget.player.status.DisconnectAction
import com.quariren.android.widget.player.status.PauseAction
import com.quariren.android.widget.player.status.PlaybackAction
import com.quariren.android.widget.player.status.ResetAction
import com.quariren.android.widget.player.status.ResumeAction
import com.quariren.android.widget.player.status.StopAction

/**
 * Holds at most one player, created by initPlayer and dropped on release. Every control call is a
 * no-op while none exists.
 */
internal class ExoPlayerController(
        context: Context,
        private val callback: PlayerCallback
) {
    var exoPlayer: z? = null
        private set

    private val eventListener = ExoEventListener()
    private val bandwidthMeter = h()
    private val adaptiveTrackSelectionFactory = com.google.android.exoplayer2.c.a.a_2(bandwidthMeter)
    private val trackSelector = com.google.android.exoplayer2.c.c(adaptiveTrackSelectionFactory)
    private val loadControl = c_2()
    private val renderersFactory = e(context)
    private val dataSourceFactory = j(
            context, w.a(context, context.packageName),
            bandwidthMeter
    )

    /**
     * Compared with !=, so assigning an action equal to the current one notifies nobody.
     */
    var currentAction: PlaybackAction = StopAction()
        private set(value) {
            if (field != value) {
                field = value
                callback.onPlaybackAction(value)
            }
        }

    fun initPlayer() {
        // Calling this again keeps the existing player and its listeners.
        if (exoPlayer == null) {
            exoPlayer = g.a(renderersFactory, trackSelector, loadControl)
                    .apply {
                        a(eventListener as s.a)
                        a(eventListener as com.google.android.exoplayer2.d.g)
                        a(true)
                    }
        }
    }

    fun setVideoTextureView(uri: Uri, view: TextureView?, autoloop: Boolean) =
            loadMedia(uri, { it.a(view) }, autoloop)


    fun setVideoSurfaceView(uri: Uri, view: SurfaceView? = null, autoloop: Boolean = false) =
            loadMedia(uri, { it.a(view) }, autoloop)

    fun play() {
        // Playing after the end first seeks to 0, so playback restarts instead of staying ended.
        if (exoPlayer?.a() == 4) seekTo(0) // playback ended
        exoPlayer?.a(true)
    }

    fun pause() {
        exoPlayer?.a(false)
    }

    fun stop() {
        exoPlayer?.d()
    }

    fun seekTo(position: Long) {
        exoPlayer?.a(position)
    }

    fun release() {
        // ResetAction is emitted before teardown and StopAction after it, even when no player
        // exists.
        currentAction = ResetAction()
        exoPlayer?.apply {
            b(eventListener as s.a)
            b(eventListener as com.google.android.exoplayer2.d.g)
            a(null as SurfaceView?)
            a(null as TextureView?)
            c()
        }
        // Cleared so the next initPlayer builds a fresh player.
        exoPlayer = null
        currentAction = StopAction()
    }

    // modes 0 and 1 are passed to the player as 1 and 2
    fun setRepeatMode(repeatMode: Int): Unit? = exoPlayer?.let {
        // Any other value leaves the mode unchanged. The result is null when there is no player.
        if (repeatMode == 0) {
            it.b(1)
        } else if (1 == repeatMode) {
            it.b(2)
        }
    }

    private fun onPlayerStateChanged(playbackState: Int, playWhenReady: Boolean) {
        // player states: 1 idle, 2 buffering, 3 ready, 4 ended
        when (playbackState) {
            1,
            4 -> {
                // From StopAction, the first idle or ended state counts as a connection: listeners
                // get ConnectingAction then ConnectedAction back to back.
                when (currentAction) {
                    is StopAction -> {
                        currentAction = ConnectingAction()
                        currentAction = ConnectedAction()
                    }
                    else -> {
                        // A started buffering phase is closed with BufferingAction(false) before
                        // the disconnect, so listeners see its end.
                        if (currentAction is BufferingAction && (currentAction as BufferingAction).started) {
                            currentAction = BufferingAction(false)
                        }
                        currentAction = DisconnectAction()
                    }
                }
            }
            2 -> {
                currentAction = BufferingAction(true)
            }
            3 -> {
                // Same closing rule as above, applied before the ready state reports resume or
                // pause.
                if (currentAction is BufferingAction && (currentAction as BufferingAction).started) {
                    currentAction = BufferingAction(false)
                }
                // The position is -1 if the player is gone. Resume versus pause depends only on
                // playWhenReady.
                val position = exoPlayer?.l() ?: -1L
                currentAction = if (playWhenReady) {
                    ResumeAction(position)
                } else {
                    PauseAction(position)
                }
            }
            else -> {
                // Any state outside 1 to 4 throws, and currentAction is left unchanged.
                throw IllegalArgumentException(
                        "There is an unknown Player.STATE_??? = $playbackState. " +
                                "Please check com.google.android.exoplayer2.Player.STATE_..."
                )
            }
        }
    }

    /**
     * Does nothing until initPlayer has run. The view is attached before the source is set;
     * autoloop passes 1, otherwise 0.
     */
    private fun loadMedia(uri: Uri, block: (z) -> Unit, autoloop: Boolean) {
        exoPlayer?.apply {
            block(this)
            a(if (autoloop) 1 else 0)
            val mediaSource = com.google.android.exoplayer2.source.e.a(dataSourceFactory)
                    .a(uri)

            a(mediaSource, true, true)
        }
    }

    private inner class ExoEventListener : com.google.android.exoplayer2.d.g, s.a {
        override fun a(playWhenReady: Boolean, playbackState: Int) {
            onPlayerStateChanged(playbackState, playWhenReady)
        }

        override fun a(error: ExoPlaybackException?) {
            // Passed through unchanged, including null.
            callback.onPlaybackError(error)
        }

        override fun a(
                width: Int,
                height: Int,
                unappliedRotationDegrees: Int,
                pixelWidthHeightRatio: Float
        ) {
            // Width and height are swapped for odd multiples of 90 degrees, so the reported size
            // matches the rotated picture. For example, 1920x1080 at 90 degrees gives 1080x1920.
            if (unappliedRotationDegrees % 180 == 0) {
                callback.onVideoSizeChanged(width, height, unappliedRotationDegrees)
            } else {
                callback.onVideoSizeChanged(height, width, unappliedRotationDegrees)
            }
        }

        override fun a() {
            // Reports -1 if the player has already been released.
            callback.onPositionChanged(exoPlayer?.l() ?: -1L)
        }

        override fun b() {
            // no-op
        }

        override fun a(
                timeline: aa?,
                manifest: Any?,
                reason: Int
        ) {
            // no-op
        }

        override fun a(
                trackGroups: o?,
                trackSelections: com.google.android.exoplayer2.c.g?
        ) {
            // no-op
        }

        override fun a_(state: Int) {
            // no-op
        }

        override fun a(isLoading: Boolean) {
            // no-op
        }

        override fun a(parameters: r?) {
            // no-op
        }

        override fun b(repeatMode: Int) {
            // no-op
        }
    }

    companion object {
    }
}
