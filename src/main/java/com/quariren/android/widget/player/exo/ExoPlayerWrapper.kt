/*
 * Adapts ExoPlayerController to the Playback interface. It loads a StreamEntity's stored VOD URL
 * into a PlaybackSurfaceView and turns controller callbacks into PlaybackEvents tagged with that
 * entity. Events are emitted only while an entity is set: load sets it before starting the player,
 * and release clears it. Frame size changes update both the view and listeners through the
 * videoFrame setter, and ExoPlayer errors are mapped to the sealed PlaybackException categories.
 */
package com.quariren.android.widget.player.exo

import android.content.Context
import android.net.Uri
import android.view.View
import com.google.android.exoplayer2.ExoPlaybackException
import com.quariren.android.identity.IdentityManager
import com.quariren.android.widget.player.Playback
import com.quariren.android.widget.player.Player
import com.quariren.android.widget.player.status.FrameSizeAction
import com.quariren.android.widget.player.status.PlaybackAction
import com.quariren.android.widget.player.status.PlaybackEvent
import com.quariren.android.widget.player.status.SeekAction
import com.quariren.android.widget.player.exception.ConnectionPlaybackException
import com.quariren.android.widget.player.exception.PlaybackException
import com.quariren.android.widget.player.exception.RenderPlaybackException
import com.quariren.android.widget.player.exception.UnexpectedPlaybackException
import com.quariren.android.widget.player.view.PlaybackSurfaceView
import com.quariren.sdk.model.StreamEntity

internal class ExoPlayerWrapper(
        context: Context,
        private val callback: Playback.EventListener
) : Playback {
    /**
     * Each callback reads this field, so events are dropped while it is null.
     */
    private var streamEntity: StreamEntity? = null

    private val playerController = ExoPlayerController(
            context, object : PlayerCallback {
        override fun onPlaybackAction(action: PlaybackAction) {
            streamEntity?.also {
                callback.onEvent(PlaybackEvent(it, action))
            }
        }

        override fun onVideoSizeChanged(width: Int, height: Int, rotationDegrees: Int) {
            // Routed through the videoFrame setter, which updates the view and emits
            // FrameSizeAction.
            videoFrame = Playback.VideoFrame(width, height, rotationDegrees)
        }

        override fun onPositionChanged(position: Long) {
            streamEntity?.also {
                callback.onEvent(PlaybackEvent(it, SeekAction(position)))
            }
        }

        override fun onPlaybackError(error: ExoPlaybackException?) {
            handlePlaybackError(error)
        }
    })

    private val view = PlaybackSurfaceView(context)

    override fun getView(): View = view

    private var videoFrame = Playback.VideoFrame()
        set(newFrame) {
            // The old frame is kept so the event carries both sizes; an equal frame triggers
            // nothing.
            val oldFrame = field
            if (oldFrame != newFrame) {
                field = newFrame
                view.videoFrame = newFrame
                streamEntity?.also {
                    callback.onEvent(PlaybackEvent(it, FrameSizeAction(newFrame, oldFrame)))
                }
            }
        }

    override fun getVideoFrame() = videoFrame

    override fun getControls(): Player = Player.NO_OP

    val currentAction: PlaybackAction get() = playerController.currentAction

    /**
     * Without a player the position is -1 and the duration is 0.
     */
    override fun getCurrentPosition(): Long = playerController.exoPlayer?.getCurrentPosition() ?: -1L
    override fun getDuration(): Long = playerController.exoPlayer?.getDuration() ?: 0L
    override fun isPlaying(): Boolean {
        val player = playerController.exoPlayer
        // Playing means play-when-ready is set and the state is neither 4 (ended) nor 1 (idle); a
        // missing player never counts as playing.
        return player != null && player.getPlaybackState().let {
            player.getPlayWhenReady() && it != 4 && it != 1
        }
    }

    /**
     * With no player the fallback true makes this false, so a released wrapper is neither playing
     * nor paused.
     */
    override fun isPaused(): Boolean = !(playerController.exoPlayer?.getPlayWhenReady() ?: true)

    override fun load(mediaData: StreamEntity, autoPlay: Boolean) {
        // The entity is stored before the player starts, so events raised during loading already
        // carry it.
        streamEntity = mediaData
        playerController.initPlayer()

        val storedStream = mediaData.storedStream

        var uri = Uri.parse(storedStream.vodUrl)

        // When the identity provider has an access token, it is appended to the URI as a "token"
        // query parameter.
        val accessToken = IdentityManager.getProvider().accessToken?.toString()
        accessToken?.also {
            uri = uri.buildUpon().appendQueryParameter("token", accessToken).build()
        }

        // Loads with the controller's default, which is no looping.
        playerController.setVideoSurfaceView(uri!!, view)
    }

    override fun play() = playerController.play()

    override fun seekTo(position: Long) = playerController.seekTo(position)

    override fun setConfiguration(configuration: Playback.Configuration) {
        // The scale mode goes to both the view and the player; the player ignores values other
        // than 0 and 1.
        view.scaleMode = configuration.scaleMode
        playerController.setScaleMode(configuration.scaleMode)
    }

    override fun pause() = playerController.pause()

    override fun stop() {
        playerController.stop()
        // Resetting the frame sends FrameSizeAction if the previous frame differed.
        videoFrame = Playback.VideoFrame()
    }

    override fun release() {
        // The controller reports ResetAction and StopAction before streamEntity is cleared, so
        // those events still reach the listener. The frame reset that follows is not reported.
        playerController.release()
        streamEntity = null
        videoFrame = Playback.VideoFrame()
    }

    private fun handlePlaybackError(error: ExoPlaybackException?) {
        // An error with no current entity is dropped. Otherwise, for example, type 1 becomes a
        // RenderPlaybackException wrapping the renderer exception, and it is reported together
        // with the current action.
        val entity = streamEntity ?: return
        // error types: 0 source, 1 renderer, 2 unexpected; -1 when no error is given
        val exception: PlaybackException =
                when (error?.type ?: -1) {
                    -1 -> UnexpectedPlaybackException()
                    0 -> ConnectionPlaybackException(error?.getSourceException())
                    1 -> RenderPlaybackException(error?.getRendererException())
                    2 -> UnexpectedPlaybackException(error?.getUnexpectedException())
                    else -> UnexpectedPlaybackException(error)
                }

        callback.onEvent(PlaybackEvent(entity, currentAction, exception))
    }
}
