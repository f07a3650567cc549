/*
 * Connection-attempt action; all instances are equal through the base class-and-id comparison.
 */
package com.quariren.android.widget.player.status

internal class ConnectingAction : PlaybackAction(0)
