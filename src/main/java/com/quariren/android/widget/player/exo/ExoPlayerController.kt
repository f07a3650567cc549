/*
 * Drives one ExoPlayer instance and turns its callbacks into PlaybackAction changes, plus size,
 * seek and error reports for a PlayerCallback. initPlayer must run before the load methods,
 * because loadMedia does nothing while exoPlayer is null. release tears the player down, and a
 * later initPlayer builds a new one. Player state changes arrive through the inner
 * ExoEventListener, and onPlayerStateChanged maps them into currentAction, whose setter reports
 * each change to the callback. The transport methods do nothing when no player exists.
 */
package com.quariren.android.widget.player.exo

import android.content.Context
import android.net.Uri
import android.view.SurfaceView
import android.view.TextureView
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.google.android.exoplayer2.SimpleExoPlayer
import com.quariren.android.widget.player.status.BufferingAction
import com.quariren.android.widget.player.status.ConnectedAction
import com.quariren.android.widget.player.status.ConnectingAction
import com.quariren.android.widget.player.status.DisconnectAction
import com.quariren.android.widget.player.status.PauseAction
import com.quariren.android.widget.player.status.PlaybackAction
import com.quariren.android.widget.player.status.ResetAction
import com.quariren.android.widget.player.status.ResumeAction
import com.quariren.android.widget.player.status.StopAction

internal class ExoPlayerController(
        context: Context,
        private val callback: PlayerCallback
) {
    /**
     * Null until initPlayer and again after release. It is readable from outside so the wrapper
     * can query position, duration and state directly.
     */
    var exoPlayer: SimpleExoPlayer? = null
        private set

    /**
     * One listener object is registered as both the state listener and the video listener, so
     * release must remove that same reference twice.
     */
    private val eventListener = ExoEventListener()
    /**
     * Shared by the track selection factory and the data source factory, so both use the same
     * bandwidth estimates.
     */
    private val bandwidthMeter = DefaultBandwidthMeter()
    private val adaptiveTrackSelectionFactory = com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory(bandwidthMeter)
    private val trackSelector = com.google.android.exoplayer2.trackselection.DefaultTrackSelector(adaptiveTrackSelectionFactory)
    private val loadControl = DefaultLoadControl()
    private val renderersFactory = DefaultRenderersFactory(context)
    /**
     * Built with a user agent derived from the app's package name; loadMedia uses it to read each
     * URI.
     */
    private val dataSourceFactory = DefaultDataSourceFactory(
            context, Util.getUserAgent(context, context.packageName),
            bandwidthMeter
    )

    /**
     * Starts as StopAction, which onPlayerStateChanged treats as the not-yet-connected case.
     */
    var currentAction: PlaybackAction = StopAction()
        private set(value) {
            // A new value is stored and reported only when != says it differs, so assigning an
            // equal action twice notifies the callback once.
            if (field != value) {
                field = value
                callback.onPlaybackAction(value)
            }
        }

    fun initPlayer() {
        // Calling this again keeps the existing player and its listeners.
        if (exoPlayer == null) {
            exoPlayer = ExoPlayerFactory.newSimpleInstance(renderersFactory, trackSelector, loadControl)
                    .apply {
                        addListener(eventListener as Player.EventListener)
                        addVideoListener(eventListener as com.google.android.exoplayer2.video.VideoListener)
                        // Playback begins as soon as the player becomes ready after prepare.
                        setPlayWhenReady(true)
                    }
        }
    }

    fun setVideoTextureView(uri: Uri, view: TextureView?, autoloop: Boolean) =
            loadMedia(uri, { it.setVideoTextureView(view) }, autoloop)


    /**
     * The defaults allow loading without looping; the view is attached before the media is
     * prepared.
     */
    fun setVideoSurfaceView(uri: Uri, view: SurfaceView? = null, autoloop: Boolean = false) =
            loadMedia(uri, { it.setVideoSurfaceView(view) }, autoloop)

    fun play() {
        if (exoPlayer?.getPlaybackState() == 4) seekTo(0) // playback ended
        exoPlayer?.setPlayWhenReady(true)
    }

    fun pause() {
        exoPlayer?.setPlayWhenReady(false)
    }

    fun stop() {
        exoPlayer?.stop()
    }

    fun seekTo(position: Long) {
        exoPlayer?.seekTo(position)
    }

    fun release() {
        // ResetAction is announced before teardown and StopAction after it, so the callback sees
        // both transitions even when no player existed. StopAction also makes the next IDLE or
        // ENDED state count as a fresh connection.
        currentAction = ResetAction()
        exoPlayer?.apply {
            // Listeners are detached first, so the player's own teardown no longer drives
            // currentAction.
            removeListener(eventListener as Player.EventListener)
            removeVideoListener(eventListener as com.google.android.exoplayer2.video.VideoListener)
            // Both output targets are cleared, so the released player keeps no reference to a
            // view.
            setVideoSurfaceView(null as SurfaceView?)
            setVideoTextureView(null as TextureView?)
            release()
        }
        // Clearing the field lets a later initPlayer create a fresh instance.
        exoPlayer = null
        currentAction = StopAction()
    }

    // modes 0 and 1 are passed to the player as 1 and 2
    fun setScaleMode(scaleMode: Int): Unit? = exoPlayer?.let {
        // Any other value leaves the scaling mode unchanged, and the whole call yields null when
        // there is no player.
        if (scaleMode == 0) {
            it.setVideoScalingMode(1)
        } else if (1 == scaleMode) {
            it.setVideoScalingMode(2)
        }
    }

    /**
     * For example, from StopAction an IDLE state emits ConnectingAction and then ConnectedAction.
     * From a started BufferingAction, an ENDED state emits BufferingAction(false) and then
     * DisconnectAction.
     */
    private fun onPlayerStateChanged(playbackState: Int, playWhenReady: Boolean) {
        when (playbackState) {
            Player.STATE_IDLE,
            Player.STATE_ENDED -> {
                when (currentAction) {
                    is StopAction -> {
                        currentAction = ConnectingAction()
                        currentAction = ConnectedAction()
                    }
                    else -> {
                        // An open buffering period is closed before disconnecting, so listeners do
                        // not see a buffering start without its end.
                        if (currentAction is BufferingAction && (currentAction as BufferingAction).isStarted) {
                            currentAction = BufferingAction(false)
                        }
                        currentAction = DisconnectAction()
                    }
                }
            }
            Player.STATE_BUFFERING -> {
                // A repeated BUFFERING report is passed on only if the setter's != sees a
                // different action.
                currentAction = BufferingAction(true)
            }
            Player.STATE_READY -> {
                if (currentAction is BufferingAction && (currentAction as BufferingAction).isStarted) {
                    currentAction = BufferingAction(false)
                }
                // The position becomes -1 if the player is gone.
                val position = exoPlayer?.getCurrentPosition() ?: -1L
                currentAction = if (playWhenReady) {
                    ResumeAction(position)
                } else {
                    PauseAction(position)
                }
            }
            else -> {
                // Any state outside the four handled constants fails loudly instead of being
                // ignored.
                throw IllegalArgumentException(
                        "There is an unknown Player.STATE_??? = $playbackState. " +
                                "Please check com.google.android.exoplayer2.Player.STATE_..."
                )
            }
        }
    }

    /**
     * The block attaches the output view first. The repeat mode is then set from autoloop, and a
     * new extractor source for the URI is prepared with both reset flags true, so position and
     * state start fresh.
     */
    private fun loadMedia(uri: Uri, block: (SimpleExoPlayer) -> Unit, autoloop: Boolean) {
        exoPlayer?.apply {
            block(this)
            setRepeatMode(if (autoloop) 1 else 0)
            val mediaSource = com.google.android.exoplayer2.source.ExtractorMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(uri)

            prepare(mediaSource, true, true)
        }
    }

    /**
     * Forwards ExoPlayer events to the controller and the callback; events it does not need have
     * empty bodies.
     */
    private inner class ExoEventListener : com.google.android.exoplayer2.video.VideoListener, Player.EventListener {
        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            // The library passes playWhenReady first, while the controller's private method takes
            // the state first. That difference in argument order is what makes this call resolve
            // to the outer method rather than recursing.
            onPlayerStateChanged(playbackState, playWhenReady)
        }

        override fun onPlayerError(error: ExoPlaybackException?) {
            callback.onPlaybackError(error)
        }

        override fun onVideoSizeChanged(
                width: Int,
                height: Int,
                unappliedRotationDegrees: Int,
                pixelWidthHeightRatio: Float
        ) {
            // Width and height are swapped for quarter-turn rotations so the callback receives the
            // displayed dimensions. For example, 1920x1080 at 90 degrees is reported as 1080x1920,
            // while 180 degrees keeps 1920x1080.
            if (unappliedRotationDegrees % 180 == 0) {
                callback.onVideoSizeChanged(width, height, unappliedRotationDegrees)
            } else {
                callback.onVideoSizeChanged(height, width, unappliedRotationDegrees)
            }
        }

        override fun onSeekProcessed() {
            // Each completed seek is reported with the new position, or with -1 if the player is
            // gone.
            callback.onPositionChanged(exoPlayer?.getCurrentPosition() ?: -1L)
        }

        override fun onRenderedFirstFrame() {
            // no-op
        }

        override fun onTimelineChanged(
                timeline: Timeline?,
                manifest: Any?,
                reason: Int
        ) {
            // no-op
        }

        override fun onTracksChanged(
                trackGroups: TrackGroupArray?,
                trackSelections: com.google.android.exoplayer2.trackselection.TrackSelectionArray?
        ) {
            // no-op
        }

        override fun onPositionDiscontinuity(state: Int) {
            // no-op
        }

        override fun onLoadingChanged(isLoading: Boolean) {
            // no-op
        }

        override fun onPlaybackParametersChanged(parameters: PlaybackParameters?) {
            // no-op
        }

        override fun onRepeatModeChanged(repeatMode: Int) {
            // no-op
        }
    }

    companion object {
    }
}
