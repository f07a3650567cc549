/*
 * Connection-established action; time is ignored by equality, so all instances compare equal.
 */
package com.quariren.android.widget.player.status

internal class ConnectedAction(private val time: Long = 0) : PlaybackAction(2)
