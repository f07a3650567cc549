/*
 * Single main-thread entry point that owns one PlayerSelector and routes every call to whichever
 * player it currently returns. Each public method, and applyConfiguration, throws
 * IllegalStateException off the main looper. With no player, queries fall back to false, 0 or an
 * empty VideoFrame, and commands return null. attachPlayer installs a stream in a fixed order: it
 * swaps players, mounts the view, loads, then pushes the stored configuration. Player events reach
 * EventFilters through an ObserverList, and configuration changes reach the player through
 * applyConfiguration.
 */
package com.quariren.android.widget.player

import android.os.Looper
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import com.quariren.android.observer.ObserverList
import com.quariren.android.widget.player.status.PlaybackEvent
import com.quariren.android.widget.player.tools.PlayerSelector
import com.quariren.sdk.model.StreamEntity

object PlaybackManager {

    /**
     * The observer gets this Configuration as receiver and forwards it to the current player, if
     * any.
     */
    private val configuration = PlaybackConfiguration { applyConfiguration(this) }
    /**
     * Filters added through addObserver; the selector's listener below feeds them events.
     */
    private val cache = ObserverList<EventFilter>()
    /**
     * The listener hands each PlaybackEvent the selector reports to the filters in cache by
     * invoking them with the event.
     */
    private val viewHost = PlayerSelector(object : Playback.EventListener {
        override fun onEvent(event: PlaybackEvent) {
            cache.notifyObservers { this(event) }
        }
    })

    fun isPlaying(): Boolean {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            val player = viewHost.getPlayer()
            return player?.isPlaying() ?: false
        } else {
            throw IllegalStateException("This is not the Main thread!")
        }
    }

    fun isPaused(): Boolean {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            val player = viewHost.getPlayer()
            return player?.isPaused() ?: false
        } else {
            throw IllegalStateException("This is not the Main thread!")
        }
    }

    fun getVideoFrame(): Playback.VideoFrame {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            val player = viewHost.getPlayer()
            // With no player the result is VideoFrame(0, 0, 0), whose isEmpty is true and aspect
            // ratio is 0f.
            return player?.getVideoFrame() ?: Playback.VideoFrame()
        } else {
            throw IllegalStateException("This is not the Main thread!")
        }
    }

    fun getCurrentPosition(): Long {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return viewHost.getPlayer()?.getCurrentPosition() ?: 0
        } else {
            throw IllegalStateException("This is not the Main thread!")
        }
    }

    fun getDuration(): Long {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return viewHost.getPlayer()?.getDuration() ?: 0
        } else {
            throw IllegalStateException("This is not the Main thread!")
        }
    }

    /**
     * scaleMode(...) on the returned object only stores the value. The player sees it on the next
     * attachPlayer or an explicit notifyObserver, which must run on the main thread.
     */
    fun getConfiguration(): PlaybackConfiguration = configuration

    fun addObserver(observer: EventFilter, register: Boolean): Boolean {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // The Boolean flag and the result pass straight through to ObserverList.register.
            return cache.register(observer, register)
        } else {
            throw IllegalStateException("This is not the Main thread!")
        }
    }

    fun attachPlayer(mediaContent: StreamEntity, container: ViewGroup): Player {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // Captured before setEntity, so the player that was active can be compared with
            // whatever the selector returns afterwards.
            val previousPlayer = viewHost.getPlayer()

            viewHost.setEntity(mediaContent)

            // The !! asserts that setEntity leaves the selector holding a player; a null here
            // throws NullPointerException.
            val currentPlayer = viewHost.getPlayer()!!

            // The old player is torn down only when the selector switched to a different instance
            // (compared with equals). A reused player keeps its view and is not released.
            if (previousPlayer != null && previousPlayer != currentPlayer) {
                // The view leaves its parent before release, so no container keeps a released
                // player's view.
                val view = previousPlayer.getView()
                (view.parent as? ViewGroup)?.removeView(view)

                previousPlayer.release()
            }

            val player = currentPlayer
            val view = player.getView()
            // Makes the view fill the container and centres it.
            val layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER)

            when {
                // A ViewGroup cannot be its own child, so this case is rejected explicitly.
                view === container -> {
                    throw IllegalStateException("There is an attempt at attaching a view to itself!")
                }
                view.parent == null -> container.addView(view, layoutParams)
                // Already mounted here; adding again would fail because a View may have only one
                // parent.
                view.parent === container -> Unit
                else -> {
                    (view.parent as? ViewGroup)?.removeView(view)
                    // Reached only after the view has been detached from its other parent, since
                    // addView refuses a child that still has one.
                    container.addView(view, layoutParams)
                }
            }

            // Loading happens only after the view is mounted, and playback starts automatically.
            player.load(mediaContent, autoPlay = true)

            // Runs after load so the new player receives the current scale mode.
            configuration.notifyObserver()

            return player.getControls()
        } else {
            throw IllegalStateException("This is not the Main thread!")
        }
    }

    /**
     * Returns Unit when a player was found, unmounted and released, and null when there was none.
     */
    fun detachPlayer(): Unit? {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            val previousPlayer = viewHost.getPlayer()
            if (previousPlayer != null) {
                val view = previousPlayer.getView()
                (view.parent as? ViewGroup)?.removeView(view)

                previousPlayer.release()
                return Unit
            }
            return null
        } else {
            throw IllegalStateException("This is not the Main thread!")
        }
    }

    /**
     * Like the other commands, returns Unit when a player received the call and null when none
     * exists.
     */
    fun play(): Unit? {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            val player = viewHost.getPlayer()
            return player?.play()
        } else {
            throw IllegalStateException("This is not the Main thread!")
        }
    }

    fun pause(): Unit? {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            val player = viewHost.getPlayer()
            return player?.pause()
        } else {
            throw IllegalStateException("This is not the Main thread!")
        }
    }

    fun stop(): Unit? {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            val player = viewHost.getPlayer()
            return player?.stop()
        } else {
            throw IllegalStateException("This is not the Main thread!")
        }
    }

    fun seekTo(position: Long): Unit? {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            val player = viewHost.getPlayer()
            return player?.seekTo(position)
        } else {
            throw IllegalStateException("This is not the Main thread!")
        }
    }

    /**
     * Target of the configuration observer. Because it checks the thread, calling notifyObserver
     * off the main thread throws.
     */
    private fun applyConfiguration(conf: Playback.Configuration): Unit? {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            val player = viewHost.getPlayer()
            return player?.setConfiguration(conf)
        } else {
            throw IllegalStateException("This is not the Main thread!")
        }
    }

}
