/*
 * Public fields hold connection settings, the live socket and the listener list; listener removal
 * and message sending default to doing nothing, and chat sending returns null.
 */
package com.quariren.android.socket_io;

import io.socket.client.Socket;

import java.net.ConnectException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared connection state with no-op defaults that QuarirenSocketIOClient overrides.
 */
public abstract class SocketIOClientBase implements SocketIOEvents {
	public Socket socket;
	/**
	 * Zero until configure sets a differing non-negative port.
	 */
	public int port = 0;
	public String host;
	public String path;
	public String scheme;
	public List<SocketListenerMarker> listeners;


	public void removeListener(SocketListenerMarker listener) {

	}


	public JSONObject sendChatMessage(String room, long userId, String nick, String avatarUrl, String language, String message) throws NullPointerException, ConnectException, JSONException {
		return null;
	}

	public void sendMessage(JSONObject messageObject) {

	}
}
