/*
 * Declares the callbacks that socket events are routed to: a marker type held in listener lists,
 * and two sub-types, one for stream events and one for room events.
 */
package com.quariren.android.socket_io;

public interface SocketIOEvents {

	public static interface SocketListenerMarker{}
	public static interface StreamEventListener extends SocketListenerMarker {
		void onStreamStop(Object[] args);

		void onStreamDeleted(Object[] args);

		void onStreamLive(Object[] args);

		void onStreamSaved(Object[] args);

		void onAllRoomCounters(Object[] args);

		void onUserBanned(Object[] args);
	}
	public static interface RoomEventListener extends SocketListenerMarker {
		void onAction(Object[] args);
		void onJoin(Object[] args);
		void onMessage(Object[] args);
		void onNames(Object[] args);
		void onRoomCounters(Object[] args);
		void onMute(Object[] args);
		/**
		 * Takes no arguments, unlike onDisconnect, because the client calls it itself just before
		 * dropping the socket.
		 */
		void onDisconnected();
		void onLeave(Object[] args);
		void onUnblock(Object[] args);
		void onConnect(Object[] args);
		void onDisconnect(Object[] args);
		void onError(Object[] args);
		void onQuit(Object[] args);
		void onKick(Object[] args);
	}
}
