/*
 * Builds broadcast intents that all carry the socket-event action matched by SocketEventFilter.
 * Each factory sets one boolean flag that names the event kind, plus a string payload.
 */
package com.quariren.android.intent;

import android.content.Intent;

/**
 * Useful intents for triggering socket.io events.
 */
public class SocketEventIntent extends Intent{

    public static Intent goingLiveIntent(String stream)
    {
        // The flag names the event. The four stream events all put their stream string under the
        // shared stream key, so receivers must check the flag to know what happened.
        return new SocketEventIntent().putExtra("com.quariren.android.EXTRA_SOCKET_IO_USER_GOING_LIVE",true).
                putExtra("com.quariren.android.EXTRA_STREAM",stream);
    }

    public static Intent closedLiveIntent(String stream)
    {
        return new SocketEventIntent().putExtra("com.quariren.android.EXTRA_SOCKET_IO_USER_CLOSED_LIVE",true).
                putExtra("com.quariren.android.EXTRA_STREAM",stream);
    }

    public static Intent deletedStreamIntent(String stream)
    {
        return new SocketEventIntent().putExtra("com.quariren.android.EXTRA_SOCKET_IO_USER_DELETED_STREAM",true).
                putExtra("com.quariren.android.EXTRA_STREAM",stream);
    }

    public static Intent savedLiveIntent(String stream)
    {
        return new SocketEventIntent().putExtra("com.quariren.android.EXTRA_SOCKET_IO_USER_SAVED_LIVE",true).
                putExtra("com.quariren.android.EXTRA_STREAM",stream);
    }

    /**
     * Unlike the stream events, the counters string has its own payload key.
     */
    public static Intent allRoomCountersIntent(String allRoomCounters)
    {
        return new SocketEventIntent().putExtra("com.quariren.android.EXTRA_SOCKET_IO_ALL_ROOM_COUNTERS",true).
                putExtra("com.quariren.android.EXTRA_ALL_ROOM_COUNTERS",allRoomCounters);
    }

    /**
     * The banned user's id travels as a string under its own key.
     */
    public static Intent userBannedIntent(String userId)
    {
        return new SocketEventIntent().putExtra("com.quariren.android.EXTRA_SOCKET_IO_USER_BANNED",true).
                putExtra("com.quariren.android.EXTRA_USER_BANNED",userId);
    }

    /**
     * Every factory starts from this constructor, so every event shares one action and one filter.
     */
    public SocketEventIntent() {
        super("com.quariren.android.ACTION_SOCKET_IO_EVENT");
    }

}
