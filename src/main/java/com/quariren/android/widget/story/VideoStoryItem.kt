package com.quariren.android.widget.story

import android.content.Context
import android.net.Uri
import android.view.View
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import com.quariren.android.widget.player.Playback
import com.quariren.android.widget.player.status.BufferingAction
import com.quariren.android.widget.player.status.DisconnectAction
import com.quariren.android.widget.player.status.PlaybackAction
import com.quariren.android.widget.player.status.ResumeAction
import com.quariren.android.widget.player.exception.UnexpectedPlaybackException
import com.quariren.android.widget.player.exo.ExoPlayerController
import com.quariren.android.widget.player.exo.PlayerCallback
import com.quariren.android.widget.player.view.PlaybackTextureView

internal class VideoStoryItem(context: Context,
                              private val mode: StoryViewMode,
                              private val callback: StoryCallback
) : StoryItem2 {

    private val textureView = PlaybackTextureView(context)

    /**
     * Re-runs onAction with the controller's current action, which keeps the progress polling
     * going.
     */
    private val updateRunnable = Runnable { onAction() }

    private val controller = ExoPlayerController(context, object : PlayerCallback {

        override fun onPlaybackError(e: ExoPlaybackException?) {
            callback.onError(UnexpectedPlaybackException(e))
        }

        override fun onPlaybackAction(action: PlaybackAction) {
            onAction(action)
        }

        override fun onVideoSizeChanged(width: Int, height: Int, rotation: Int) {
            applyVideoFrame(Playback.VideoFrame(width, height, rotation))
        }
    })

    private var progressListener: (Long, Long) -> Unit = { _, _ -> }

    override fun getView() = textureView

    override fun load(uri: Uri, duration: Long) {
        // this listener is required to validate video end trigger
        progressListener = { position, dur ->
            // stops once the requested duration is reached before the video ends
            if (duration > 0 && duration < dur && position >= duration) {
                controller.stop()
            } else {
                callback.onProgress(position, dur)
            }
        }
        // The player is set up again on every load before the new uri is bound to the texture
        // view.
        controller.initPlayer()
        controller.setVideoTextureView(uri, textureView, mode == StoryViewMode.PREVIEW)
    }

    override fun pause() = controller.pause()

    override fun play() = controller.play()

    override fun stop() = controller.stop()

    override fun release() = controller.release()

    init {
        // Tap to toggle is only wired in PREVIEW mode.
        if (mode == StoryViewMode.PREVIEW) {
            textureView.setOnClickListener {
                val player = controller.exoPlayer
                // playing means it wants to play and is neither idle nor ended
                val state = player?.playbackState
                val isPlaying = player != null && player.playWhenReady &&
                        state != Player.STATE_ENDED && state != Player.STATE_IDLE
                if (isPlaying) controller.pause() else controller.play()
            }
        }
    }

    /**
     * Applies the [Playback.VideoFrame] to internal [PlaybackTextureView]
     */
    private fun applyVideoFrame(videoFrame: Playback.VideoFrame) {
        // The ratio is width over height. For example, 1920x1080 gives 1.78, so the frame is fit
        // (0). 1080x1920 gives 0.5625, so it is covered (1). An empty frame gives 0, so it is
        // covered too.
        val frameDelta = if (videoFrame.width == 0 || videoFrame.height == 0)
            0f
        else videoFrame.width.toFloat() / videoFrame.height.toFloat()
        // fit landscape frames, cover with portrait ones
        textureView.scaleMode = if (frameDelta >= 1f)
            0
        else
            1
        // The scale mode is set before the frame so that layout uses the matching mode.
        textureView.videoFrame = videoFrame
    }

    /**
     * Invoked when the action is being triggered
     */
    private fun onAction(action: PlaybackAction = controller.currentAction) {
        // Cancelling first keeps at most one pending update. Polling repeats every 200 ms only
        // while the action is a ResumeAction.
        cancelRepeat()
        if (isActionActive(action)) {
            // we need to update position for the active actions
            postRepeat()
        }
    }

    /**
     * Cancels the [updateRunnable] posts
     */
    private fun cancelRepeat() {
        (textureView as? View)?.removeCallbacks(updateRunnable)
    }

    /**
     * Posts the [updateRunnable] to the [PlaybackTextureView]
     */
    private fun postRepeat() {
        (textureView as? View)?.postDelayed(updateRunnable, 200L)
    }

    /**
     * Returns `true` in case if the passed action type is an action which
     * changes a position of the playback and we should track their results, otherwise - `false`
     */
    private fun isActionActive(action: PlaybackAction): Boolean {
        return when (action) {
            is BufferingAction -> {
                callback.onPlayingChanged(action.isStarted)
                false
            }
            is ResumeAction -> {
                // With no player, duration is 0 and position is -1, so -1 is reported. Otherwise
                // the position is capped at the duration, e.g. 5200 against 5000 reports 5000.
                val duration = controller.exoPlayer?.duration ?: 0L
                val position = controller.exoPlayer?.currentPosition ?: -1L
                progressListener(Math.min(position, duration), duration)
                true
            }
            is DisconnectAction -> {
                // DisconnectAction is reported to the story as the start of playback.
                callback.onStarted()
                false
            }
            else -> false
        }
    }
}
