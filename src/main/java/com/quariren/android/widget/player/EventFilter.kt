/*
 * Function from a PlaybackEvent to Boolean; PlaybackManager passes player events to registered
 * filters.
 */
package com.quariren.android.widget.player

import com.quariren.android.widget.player.status.PlaybackEvent

interface EventFilter : (PlaybackEvent) -> Boolean
