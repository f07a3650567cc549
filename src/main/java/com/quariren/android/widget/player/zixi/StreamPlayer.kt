/*
 * Plays a Zixi live stream on a PlaybackSurfaceView and turns SDK callbacks into PlaybackEvents
 * for the listener. load creates the SDK player on demand and connects; EventsCallback maps each
 * callback to actions sent through updateAction, which reports only changes. The player field is
 * NullPlayer before load and after release, and surface callbacks forward to whichever player is
 * current. Events reach the listener only while media is set.
 */
package com.quariren.android.widget.player.zixi

import android.content.Context
import android.os.Handler
import android.view.SurfaceHolder
import android.view.View
import com.quariren.android.identity.IdentityManager
import com.quariren.android.widget.player.Player
import com.quariren.android.widget.player.Playback
import com.quariren.android.widget.player.status.BufferingAction
import com.quariren.android.widget.player.status.ConnectedAction
import com.quariren.android.widget.player.status.ConnectingAction
import com.quariren.android.widget.player.status.DisconnectAction
import com.quariren.android.widget.player.status.FrameSizeAction
import com.quariren.android.widget.player.status.PauseAction
import com.quariren.android.widget.player.status.PlaybackAction
import com.quariren.android.widget.player.status.PlaybackEvent
import com.quariren.android.widget.player.status.ResetAction
import com.quariren.android.widget.player.status.ResumeAction
import com.quariren.android.widget.player.status.StopAction
import com.quariren.android.widget.player.exception.ConnectionPlaybackException
import com.quariren.android.widget.player.exception.PlaybackException
import com.quariren.android.widget.player.view.PlaybackSurfaceView
import com.quariren.sdk.model.StreamEntity
import com.velnorel.playersdk.ZixiPlayer
import com.velnorel.playersdk.ZixiPlayerEvents
import com.velnorel.playersdk.ZixiPlayerSdk

/**
 * Provides playback implementation based on the Zixi player SDK.
 *
 * @property callback [Playback.EventListener] for events dispatching
 */
internal class StreamPlayer(context: Context, private val callback: Playback.EventListener) : Playback {
    private var media: StreamEntity? = null
    private val durationMs: Long = -1
    private var position: Long = 0
    /**
     * Pending scale configuration; applyScaleMode clears it once applied, so each setConfiguration
     * call is applied at most once.
     */
    private var configuration: Playback.Configuration? = null
    private val coreCallback: ZixiPlayerEvents = EventsCallback()
    private var videoFrame: Playback.VideoFrame = Playback.VideoFrame()
    open val surfaceView = PlaybackSurfaceView(context)

    private var zixiPlayer: ZixiPlayer = NullPlayer

    /**
     * Last action passed to updateAction; starting at StopAction means an initial StopAction would
     * not be reported.
     */
    private var action: PlaybackAction = StopAction()

    init {
        // A player created by ensurePlayer receives the surface only at the next surfaceCreated or
        // surfaceChanged, because ensurePlayer does not pass the holder; while NullPlayer is
        // current these calls do nothing.
        surfaceView.holder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
                zixiPlayer.setSurface(holder)
            }

            override fun surfaceDestroyed(holder: SurfaceHolder) {
                zixiPlayer.surfaceTeardown()
            }

            override fun surfaceCreated(holder: SurfaceHolder) {
                zixiPlayer.setSurface(holder)
            }

        })
    }


    override fun isPlaying() = zixiPlayer.connected()

    override fun isPaused() = false

    override fun getCurrentPosition(): Long {
        return position
    }

    override fun getDuration() = durationMs

    override fun getVideoFrame() = videoFrame

    private val lifecycle: Player = LifecycleAdapter()

    override fun getView(): View = surfaceView

    override fun getControls() = lifecycle

    /**
     * Stores the action even when media is null, but reports it only when it differs by equals
     * from the previous one; for example BufferingAction(true) twice in a row yields one event,
     * and so does ConnectedAction followed by another ConnectedAction.
     */
    private fun updateAction(action: PlaybackAction) {
        if (this.action != action) {
            this.action = action

            media?.let { media ->
                callback.onEvent(PlaybackEvent(media, action))
            }
        }
    }

    /**
     * Frame changes are tracked apart from action, so a FrameSizeAction never replaces the stored
     * action used for deduplication.
     */
    private fun updateVideoFrame(frame: Playback.VideoFrame) {
        val old = videoFrame
        if (old != frame) {
            videoFrame = frame
            surfaceView.videoFrame = frame

            media?.let { media ->
                callback.onEvent(PlaybackEvent(media, FrameSizeAction(frame, old)))
            }
        }
    }

    /**
     * Loads the media and connects the player to its Zixi stream.
     */
    override fun load(mediaData: StreamEntity, autoPlay: Boolean) {
        // Media is set before connecting so events raised by the connection are reported for this
        // stream.
        this.media = mediaData

        ensurePlayer()

        if (zixiPlayer.connected()) {
            zixiPlayer.disconnect()
        }
        val userKey = IdentityManager.getProvider().privatePlaybackToken
        val fireKey: String? = null
        zixiPlayer.connect(
                mediaData.liveUrls.zixiParams?.let {
                    "zixi://" + it.hostname + ":" + it.port + "/" + it.channelName
                },
                userKey,
                "secret", fireKey, 300)
    }

    override fun setConfiguration(configuration: Playback.Configuration) {
        this.configuration = configuration

        applyScaleMode()
    }

    override fun seekTo(time: Long) {
    }

    override fun play() {
    }

    override fun pause() {
    }

    override fun stop() {
    }

    /**
     * releasePlayer runs while media is still set, so its frame reset and ResetAction are
     * reported; the StopAction after media is cleared is stored but not reported.
     */
    override fun release() {
        releasePlayer()

        this.media = null
        updateAction(StopAction())
    }

    /**
     * Reports an error tagged with the given action without touching the stored action, so it
     * bypasses deduplication.
     */
    private fun notifyError(error: PlaybackException, action: PlaybackAction) {
        media?.let { media ->
            callback.onEvent(PlaybackEvent(media, action, error))
        }
    }

    private fun ensurePlayer() {
        if (zixiPlayer == NullPlayer) {
            // Handler() binds to the calling thread's Looper, so the first load must run on a
            // thread that has one.
            zixiPlayer = ZixiPlayerSdk.newPlayer(coreCallback, Handler())
            zixiPlayer.setAutoReconnect(true)

        }
    }

    private fun releasePlayer() {
        if (zixiPlayer != NullPlayer) {
            zixiPlayer.disconnect()
            zixiPlayer.release()
            zixiPlayer = NullPlayer

            // reset video frame
            updateVideoFrame(Playback.VideoFrame())

            // reset playback state
            updateAction(ResetAction())
        }
    }

    private fun applyScaleMode() {
        val config = this.configuration
        // NullPlayer.connected is false, so setDisplayMode is reached only on a connected real
        // player.
        if (!isPlaying()) return

        val frame = videoFrame
        // With a zero width or height the configuration stays pending until onVideoFormatChanged
        // reports a size such as 1280x720 and calls this again.
        if (frame.width != 0 && frame.height != 0 && config != null) {
            surfaceView.scaleMode = config.scaleMode
            // A failing setDisplayMode is swallowed, so the view scale mode is still set and the
            // configuration still cleared.
            try {
                zixiPlayer.setDisplayMode(config.scaleMode)
            } catch (ignored: Exception) {
            }
            this.configuration = null
        }
    }

    /**
     * Each callback sends its actions in order and the last becomes the stored action, e.g. after
     * onConnecting it is BufferingAction(true).
     */
    inner class EventsCallback : ZixiPlayerEvents {
        override fun onConnecting() {
            updateAction(ConnectingAction())
            updateAction(BufferingAction(true))
        }

        override fun onReconnecting() {
            updateAction(PauseAction(0))
            updateAction(BufferingAction(true))
        }

        override fun onConnected(info: String?) {
            updateAction(BufferingAction(false))
            updateAction(ConnectedAction())
        }

        override fun onPlaybackStarted() {
            updateAction(ResumeAction(0))
        }

        override fun onDisconnected() {
            updateAction(DisconnectAction())
        }

        /**
         * The error event carries ConnectingAction while the stored action stays
         * BufferingAction(false).
         */
        override fun onFailedToConnect(reason: String?, reasonCode: Int) {
            updateAction(BufferingAction(false))
            notifyError(ConnectionPlaybackException(), ConnectingAction())
        }

        override fun onSourceConnected() {

        }

        /**
         * Shares DisconnectAction with onDisconnected, so if both fire back to back only one event
         * is sent.
         */
        override fun onSourceDisconnected() {
            updateAction(DisconnectAction())
        }

        override fun onReconnected() {
            updateAction(BufferingAction(false))
        }

        override fun onStreamAspectRatioChanged(aspectRatio: Float) {

        }

        override fun onStreamBitrateChanged(desiredBitrate: Int, availableBitrates: IntArray?, availableBitratesCount: Int) {
        }

        override fun onVideoFormatChanged(videoFormat: String?, width: Int, height: Int) {
            updateVideoFrame(Playback.VideoFrame(width, height))

            // apply a pending scale mode now that the frame size is known
            applyScaleMode()
        }

        override fun onAudioFormatChanged(audioFormat: String?, audioSamplingRate: Int, audioBitrate: Int) {

        }
    }
}
