/*
 * Reset action sent when StreamPlayer tears its player down; all instances are equal.
 */
package com.quariren.android.widget.player.status

internal class ResetAction : PlaybackAction(-1)
