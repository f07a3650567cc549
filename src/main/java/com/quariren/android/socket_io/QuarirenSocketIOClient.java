package com.quariren.android.socket_io;

import com.quariren.android.session.UserSession;
import com.quariren.android.utils.Logger2;
import com.quariren.sdk.model.CurrentUser;

import io.socket.client.Ack;
import io.socket.client.Manager;
import io.socket.emitter.Emitter;

import java.net.URI;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single shared client that owns the socket and fans each socket.io event out to every registered
 * listener of the matching interface.
 */
public class QuarirenSocketIOClient extends SocketIOClientBase implements SocketIOEvents {

	/**
	 * Guards the listener list during add, remove and dispatch. sendLock separately serializes
	 * emits and socket teardown.
	 */
	private final Object listenerLock = new Object();
	private final Object sendLock = new Object();

	private static QuarirenSocketIOClient instance;

	private QuarirenSocketIOClient() {
		listeners = new ArrayList<>();
	}

	/**
	 * Disconnects first so listeners get onDisconnected, then drops the instance. The next
	 * getInstance builds a client with no listeners or settings.
	 */
	public static void release() {
		if (instance!=null) {
			instance.disconnect();
			instance=null;
		}
	}

	@javax.annotation.Nonnull
	public static QuarirenSocketIOClient getInstance() {
		if (instance==null)
			instance=new QuarirenSocketIOClient();
		return instance;
	}

	/**
	 * Add a listener to the dispatcher
	 * @param listener		a listener to listen to events
	 */
	public void addListener(SocketListenerMarker listener) {
		// Adding a listener that is already in the list (by equals) is ignored, so registering
		// twice does not double the callbacks.
		if (listeners==null) listeners = new ArrayList<>();
		//Adding listeners
		synchronized (listenerLock) {
			if (!listeners.contains(listener)) listeners.add(listener);
		}
	}

	/**
	 * Create and open a socket to the host
	 */
	public void openSocket() {
		//if socket already in place
		if (socket!=null) return;

		// Without a host and path no socket is made, so call configure first. Scheme and port are
		// not checked here.
		if (host==null || path==null) return;

		socket = new Manager(URI.create(String.format(Locale.UK,"%s://%s:%d",
				scheme,
				host,
				Integer.valueOf(port)))).socket(path);
		//add socket listeners
		socket.on("connect", new Emitter.Listener() {
			@Override
			public void call(final Object... args) {
				// connect listeners are notified once the login has been acknowledged
				login(new Ack() {
					@Override
					public void call(Object... ackArgs) {
						// Passes the connect event's args, not the login ack's.
						dispatchConnect(args);
					}
				});
			}
		});

		socket.on("disconnect", new Emitter.Listener() {
			@Override
			public void call(Object... args) {
				dispatchDisconnect(args);
			}
		});

		socket.on("error", new Emitter.Listener() {
			@Override
			public void call(Object... args) {
				dispatchError(args);
			}
		});

		socket.on("message", new Emitter.Listener() {
			@Override
			public void call(Object... args) {
				dispatchMessage(args);
			}
		});

		// The incoming join event is named "join2", unlike the "join" emitted by joinRoom.
		socket.on("join2", new Emitter.Listener() {
			@Override
			public void call(Object... args) {
				dispatchJoin(args);
			}
		});

		socket.on("leave", new Emitter.Listener() {
			@Override
			public void call(Object... args) {
				dispatchLeave(args);
			}
		});

		socket.on("action", new Emitter.Listener() {
			@Override
			public void call(Object... args) {
				dispatchAction(args);
			}
		});

		socket.on("quit", new Emitter.Listener() {
			@Override
			public void call(Object... args) {
				dispatchQuit(args);
			}
		});

		socket.on("mute", new Emitter.Listener() {
			@Override
			public void call(Object... args) {
				dispatchMute(args);
			}
		});

		socket.on("kick", new Emitter.Listener() {
			@Override
			public void call(Object... args) {
				dispatchKick(args);
			}
		});

		socket.on("unblock", new Emitter.Listener() {
			@Override
			public void call(Object... args) {
				dispatchUnblock(args);
			}
		});

		socket.on("room_counters", new Emitter.Listener() {
			@Override
			public void call(Object... args) {
				dispatchRoomCounters(args);
			}
		});

		socket.on("names", new Emitter.Listener() {
			@Override
			public void call(Object... args) {
				dispatchNames(args);
			}
		});

		socket.on("quarirenStreamLive", new Emitter.Listener() {
			@Override
			public void call(Object... args) {
				dispatchStreamLive(args);
			}
		});

		socket.on("quarirenStreamStop", new Emitter.Listener() {
			@Override
			public void call(Object... args) {
				dispatchStreamStop(args);
			}
		});

		socket.on("quarirenStreamSaved", new Emitter.Listener() {
			@Override
			public void call(Object... args) {
				dispatchStreamSaved(args);
			}
		});

		socket.on("quarirenStreamDeleted", new Emitter.Listener() {
			@Override
			public void call(Object... args) {
				dispatchStreamDeleted(args);
			}
		});
		socket.on("all_room_counters", new Emitter.Listener() {
			@Override
			public void call(Object... args) {
				dispatchAllRoomCounters(args);
			}
		});

		socket.on("quarirenUserBanned", new Emitter.Listener() {
			@Override
			public void call(Object... args) {
				dispatchUserBanned(args);
			}
		});

		socket.connect();
	}

	/**
	 * opens the socket immediately or not
	 * @param createInBackground	should the Socket still be created in background
	 */
	public void connect(boolean createInBackground) {
		// Here the caller returns before the socket exists, so sends made right away find no
		// socket and do nothing.
		if (createInBackground) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					openSocket();
				}
			},"createSocketAndConnect").start();
		} else {
			openSocket();
		}
	}

	private void dispatchAction(Object[] args) {

		// The emptiness check outside the lock only skips work; iteration holds listenerLock, so
		// add and remove wait until every listener has been called. A listener must not add or
		// remove listeners from its own callback: the lock is reentrant, so the list would change
		// mid-iteration and throw ConcurrentModificationException.
		if (listeners != null && !listeners.isEmpty()) {
			synchronized (listenerLock) {
				for (SocketListenerMarker listener : listeners) {
					if (listener instanceof RoomEventListener)
						((RoomEventListener) listener).onAction(args);
				}
			}
		}
	}

	/**
	 * Dispatch a connect event
	 * @param args		the arguments
	 */
	private void dispatchConnect(Object... args) {

		if (listeners != null && !listeners.isEmpty()) {
			synchronized (listenerLock) {
				for (SocketListenerMarker listener : listeners) {
					if (listener instanceof RoomEventListener)
						((RoomEventListener) listener).onConnect(args);
				}
			}
		}
	}

	private void dispatchDisconnect(Object... args) {

		if (listeners != null && !listeners.isEmpty()) {
			synchronized (listenerLock) {
				for (SocketListenerMarker listener : listeners) {
					if (listener instanceof RoomEventListener)
						((RoomEventListener) listener).onDisconnect(args);
				}
			}
		}
	}

	private void dispatchError(Object... args) {
		if (listeners != null && !listeners.isEmpty()) {
			synchronized (listenerLock) {
				for (SocketListenerMarker listener : listeners) {
					if (listener instanceof RoomEventListener)
						((RoomEventListener) listener).onError(args);
				}
			}
		}
	}

	private void dispatchJoin(Object[] args) {
		if (listeners != null && !listeners.isEmpty()) {
			synchronized (listenerLock) {
				for (SocketListenerMarker listener : listeners) {
					if (listener instanceof RoomEventListener)
						((RoomEventListener) listener).onJoin(args);
				}
			}
		}
	}

	private void dispatchNames(Object[] args) {
		if (listeners != null && !listeners.isEmpty()) {
			synchronized (listenerLock) {
				for (SocketListenerMarker listener : listeners) {
					if (listener instanceof RoomEventListener)
						((RoomEventListener) listener).onNames(args);
				}
			}
		}
	}

	private void dispatchLeave(Object[] args) {
		if (listeners != null && !listeners.isEmpty()) {
			synchronized (listenerLock) {
				for (SocketListenerMarker listener : listeners) {
					if (listener instanceof RoomEventListener)
						((RoomEventListener) listener).onQuit(args);
				}
			}
		}
	}

	private void dispatchMessage(Object[] args) {

		if (listeners != null && !listeners.isEmpty()) {
			synchronized (listenerLock) {
				for (SocketListenerMarker listener : listeners) {
					if (listener instanceof RoomEventListener)
						((RoomEventListener) listener).onMessage(args);
				}
			}
		}
	}

	private void dispatchQuit(Object[] args) {

		if (listeners != null && !listeners.isEmpty()) {
			synchronized (listenerLock) {
				for (SocketListenerMarker listener : listeners) {
					if (listener instanceof RoomEventListener)
						((RoomEventListener) listener).onKick(args);
				}
			}
		}
	}

	private void notifyDisconnected() {
		if (listeners != null && listeners.size() > 0) {
			synchronized (listenerLock) {
				for (SocketListenerMarker listener : listeners) {
					if (listener instanceof RoomEventListener)
						((RoomEventListener) listener).onDisconnected();
				}
			}
		}
	}

	private void dispatchAllRoomCounters(Object []args) {
		if (listeners != null && !listeners.isEmpty()) {
			synchronized (listenerLock) {
				for (SocketListenerMarker listener : listeners) {
					if (listener instanceof StreamEventListener)
						((StreamEventListener) listener).onAllRoomCounters(args);
				}
			}
		}
	}

	private void dispatchStreamStop(Object []args) {
		if (listeners != null && !listeners.isEmpty()) {
			synchronized (listenerLock) {
				for (SocketListenerMarker listener : listeners) {
					if (listener instanceof StreamEventListener)
						((StreamEventListener) listener).onStreamStop(args);
				}
			}
		}
	}

	private void dispatchStreamDeleted(Object []args) {
		if (listeners != null && !listeners.isEmpty()) {
			synchronized (listenerLock) {
				for (SocketListenerMarker listener : listeners) {
					if (listener instanceof StreamEventListener)
						((StreamEventListener) listener).onStreamDeleted(args);
				}
			}
		}
	}

	private void dispatchStreamLive(Object []args) {
		if (listeners != null && !listeners.isEmpty()) {
			synchronized (listenerLock) {
				for (SocketListenerMarker listener : listeners) {
					if (listener instanceof StreamEventListener)
						((StreamEventListener) listener).onStreamLive(args);
				}
			}
		}
	}

	private void dispatchStreamSaved(Object []args) {
		if (listeners != null && !listeners.isEmpty()) {
			synchronized (listenerLock) {
				for (SocketListenerMarker listener : listeners) {
					if (listener instanceof StreamEventListener)
						((StreamEventListener) listener).onStreamSaved(args);
				}
			}
		}
	}

	private void dispatchUserBanned(Object []args) {
		if (listeners != null && !listeners.isEmpty()) {
			synchronized (listenerLock) {
				for (SocketListenerMarker listener : listeners) {
					if (listener instanceof StreamEventListener)
						((StreamEventListener) listener).onUserBanned(args);
				}
			}
		}
	}

	private void dispatchMute(Object []args) {
		if (listeners != null && !listeners.isEmpty()) {
			synchronized (listenerLock) {
				for (SocketListenerMarker listener : listeners) {
					if (listener instanceof RoomEventListener)
						((RoomEventListener) listener).onMute(args);
				}
			}
		}
	}

	private void dispatchKick(Object []args) {
		if (listeners != null && !listeners.isEmpty()) {
			synchronized (listenerLock) {
				for (SocketListenerMarker listener : listeners) {
					if (listener instanceof RoomEventListener)
						((RoomEventListener) listener).onLeave(args);
				}
			}
		}
	}

	private void dispatchUnblock(Object []args) {
		if (listeners != null && !listeners.isEmpty()) {
			synchronized (listenerLock) {
				for (SocketListenerMarker listener : listeners) {
					if (listener instanceof RoomEventListener)
						((RoomEventListener) listener).onUnblock(args);
				}
			}
		}
	}

	private void dispatchRoomCounters(Object []args) {
		if (listeners != null && !listeners.isEmpty()) {
			synchronized (listenerLock) {
				for (SocketListenerMarker listener : listeners) {
					if (listener instanceof RoomEventListener)
						((RoomEventListener) listener).onRoomCounters(args);
				}
			}
		}
	}

    /**
     * Join a chat room
     * @param room      room name
     * @param userId    user logged in id
     * @param userName  user name
     * @param avatarUrl user avatar image url
     * @param isBroadcaster {@code true} if the user is the room broadcaster, {@code false} otherwise
     * @return true if joined room successfully otherwise false
     */
    public boolean joinRoom(String room, Long userId, String userName, String avatarUrl, boolean isBroadcaster) {
        // Returns true once the join is emitted; no server reply is awaited.
        if (socket==null || !socket.connected() ) return false;
        if (room ==null || userId ==null || userName ==null) return false;

        try {
            JSONObject params = new JSONObject();
            params.put("room", room);
            params.put("userId", userId.longValue());
            params.put("nickname", userName);
            // org.json drops a key whose value is null, so a null avatarUrl is simply left out.
            params.put("avatarUrl", avatarUrl);
            params.put("broadcaster", isBroadcaster);

            socket.emit("join", params);

			return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Leave a chat room
     * @param room      room name
     */
    public void leaveRoom(String room, String username) {
        // Does nothing, silently, when offline or when room or username is null.
        if (socket==null || !socket.connected() ) return;

        if (username==null || room ==null) return;

        try {
            JSONObject params = new JSONObject();
            params.put("nickname", username);
            params.put("room", room);
            socket.emit("leave", params);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Emit a message object to the chat
     * @param data the message object
     */
    @Override
    public void sendMessage(JSONObject data) {
		// Serializes emits with login, actions and disconnect, so no emit runs while the socket is
		// being torn down. The socket is checked under the lock, as disconnect clears it there.
		synchronized (sendLock) {
			if (socket==null || !socket.connected() ) return;
			socket.emit("message", data);
		}
    }

    /**
     * Send a chat message
     * @param room      room
     * @param userId    user logged in id
     * @param userName  username
     * @param avatarUrl user avatar
     * @param language  language of the message
     * @param message   message wished to be sent
     * @return          json object sent to chat, or null if the socket is not connected
     * @throws JSONException            exception while adding parameter to json
     */
    @Override
    public JSONObject sendChatMessage(String room, long userId, String userName, String avatarUrl, String language, String message) throws JSONException {
        if (socket == null || !socket.connected()) return null;
		// sendMessage takes sendLock again. The lock is reentrant, so this nested call does not
		// block.
		synchronized (sendLock) {
			JSONObject params = new JSONObject();
			params.put("room", room);
			params.put("userId", userId);
			params.put("nickname", userName);
			params.put("avatarUrl", avatarUrl);
			params.put("language", language);
			params.put("message", message);
			params.put("type", "chat");
			sendMessage(params);
			// The caller gets the exact object that was sent, for example to show the message
			// locally.
			return params;
		}
    }

	@Override
	public void removeListener(SocketListenerMarker listener) {

		// The check outside the lock only skips the empty case; the removal itself happens under
		// listenerLock.
		if (listeners!=null && listeners.size()>0) {
			synchronized (listenerLock) {
				if (listeners!=null && listeners.contains(listener)) listeners.remove(listener);
			}
		}
	}

	/**
	 * Configures the socket
	 * @param host		the host of the socket
	 * @param path		the path of the socket
	 * @param scheme	the scheme of the connection
	 * @param port		the port of the connection
	 */
	public void configure(String host, String path, String scheme, int port) {
		boolean isChanged = false;
		//1. check changes
		if (host!=null && (this.host==null || !this.host.equals(host))) {
			this.host = host;
			isChanged = true;
		}
		if (path!=null) {
			// For example, "chat" becomes "/chat", and "/chat" matches a stored "/CHAT", so no
			// restart follows.
			if (!path.startsWith("/")) path = "/" + path;
			if (this.path==null || !this.path.equalsIgnoreCase(path)) {
				this.path = path;
				isChanged = true;
			}
		}
		if (scheme!=null && (this.scheme==null || !this.scheme.equalsIgnoreCase(scheme))) {
			this.scheme = scheme;
			isChanged = true;
		}
		// A negative port keeps the current one.
		if (port>=0 && this.port!=port) {
			this.port = port;
			isChanged = true;
		}

		//2 if changes need to restart the connection
		if (isChanged && socket!=null) {
			// Only an existing socket is rebuilt with the new settings; otherwise the next
			// openSocket picks them up.
			disconnect();
			openSocket();
		}
	}

	public void disconnect() {
		// A socket still connecting or reconnecting is torn down too, so new settings can apply.
		if (socket==null) return;
		// Listeners are told before the socket is dropped. Outside sendLock, since a dispatching
		// thread holds listenerLock while its listener sends.
		notifyDisconnected();
		synchronized (sendLock) {
			socket.disconnect();
			socket = null;
		}
	}

	/**
	 * Send action
	 * @param roomName previously joined room name
	 * @param userId current user id
	 * @param userName current user's name
	 * @param userAvatar current user's avatar url
	 * @param actionType action type
	 * @param data data to send to the server concerning the action
	 * @return {@code true} if the socket is connected, {@code false} otherwise
	 * @throws JSONException exception building the json
	 */
	public boolean sendAction(String roomName, Long userId, String userName, String userAvatar,
							  String actionType, JSONObject data) throws JSONException {
		if (socket==null || !socket.connected() ) return false;
		synchronized (sendLock) {
			JSONObject actionData = new JSONObject();
			actionData.put("room", roomName);
			actionData.put("userId", userId);
			actionData.put("nickname", userName);
			actionData.put("avatarUrl", userAvatar);
			actionData.put("type", actionType);
			// The action type is sent under both "type" and "action".
			actionData.put("action", actionType);
			actionData.put("data", data);
			return emitAction(actionData);
		}
	}

	private boolean emitAction(JSONObject actionData) {
		synchronized (sendLock) {
			if (socket==null || !socket.connected() ) return false;
			socket.emit("action", actionData);
			return true;
		}
	}

	/**
	 * Sends a names request for a room
	 * @param room the room to request the names from
	 */
	public boolean requestNames(String room) throws Exception {

		synchronized (sendLock) {
			if (socket==null || !socket.connected() ) return false;
			JSONObject roomName = new JSONObject();
			roomName.put("room", room);
			socket.emit("names", roomName);
			return true;
		}
	}

	/**
	 * Perform room login
	 */
	private void login(Ack listener) {
		// Runs from the connect handler, so the socket is normally connected at this point.
		synchronized (sendLock) {
			if (socket==null || !socket.connected() ) return;
			try {
				CurrentUser user = UserSession.getGraph().getCurrentUser();
				final com.auth0.android.jwt.JWT token = UserSession.getGraph().getAccessToken();
				// With no user or token nothing is emitted and the ack is never called, so connect
				// listeners are not notified.
				if (user != null && token != null) {
					JSONObject login = new JSONObject();
					login.put("nickname", user.getDisplayName());
					login.put("userId", user.getId());
					// A null profile or avatar throws here and lands in the catch below.
					login.put("avatarUrl", user.getProfile().getAvatar().getSmallSquare());
					login.put("userAccessToken", token.toString());

					socket.emit("login", new Object[]{login}, listener);
				}
			} catch(Exception e){
				Logger2.error("QuarirenSocketIOImpl", "Exception while performing chat login", e);
				// On any failure the ack is called with no args, so connect listeners are still
				// notified.
				listener.call();
			}
		}
	}
}
