package com.quariren.android.socket_io;

/**
 * Broadcast listener
 */
public interface SocketListener {

}
