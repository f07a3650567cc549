/*
 * Records a scale mode fluently; only notifyObserver hands it on, encoded by ordinal (FIT_CENTER
 * is 0, CENTER_CROP is 1).
 */
package com.quariren.android.widget.player

class PlaybackConfiguration(private val observer: Playback.Configuration.() -> Unit) {

    var scaleMode = ScaleMode.CENTER_CROP
        private set

    fun scaleMode(scaleMode: ScaleMode): PlaybackConfiguration = apply {
        this.scaleMode = scaleMode
    }

    enum class ScaleMode {
        FIT_CENTER,
        CENTER_CROP
    }

    fun notifyObserver() {
        observer.invoke(Playback.Configuration(scaleMode.ordinal))
    }
}
