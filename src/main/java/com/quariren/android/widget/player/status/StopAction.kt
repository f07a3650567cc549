/*
 * Stop action; StreamPlayer starts in it and sets it on release.
 */
package com.quariren.android.widget.player.status

internal class StopAction : PlaybackAction(-2)
