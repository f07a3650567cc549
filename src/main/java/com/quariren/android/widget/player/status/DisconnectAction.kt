/*
 * Disconnection action; every instance equals every other, so back-to-back reports are
 * deduplicated.
 */
package com.quariren.android.widget.player.status

internal class DisconnectAction : PlaybackAction(1)
