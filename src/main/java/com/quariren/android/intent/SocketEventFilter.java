package com.quariren.android.intent;

import android.content.IntentFilter;

/**
 * Filter for capturing socket.io events and handling them on receiver.
 */
public class SocketEventFilter extends IntentFilter{
    public SocketEventFilter() {
        super();
        // Matches only the action that SocketEventIntent's constructor sets.
        addAction("com.quariren.android.ACTION_SOCKET_IO_EVENT");
    }
}
