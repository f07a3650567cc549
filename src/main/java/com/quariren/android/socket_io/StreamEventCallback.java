package com.quariren.android.socket_io;

import com.quariren.android.model.chat.AdminStreamRef;
import com.quariren.android.model.chat.AllRoomCounters;
import com.quariren.android.model.chat.StreamRef;
import com.quariren.android.model.chat.UserBanned;
import com.quariren.sdk.model.StreamEntity;

/**
 * Receives payloads already parsed by SocketIOReceiver, on the thread running its onReceive.
 */
public interface StreamEventCallback extends SocketListener {
	void onStreamClosed(StreamRef streamRef);
	void onStreamDeleted(AdminStreamRef adminStreamRef);
	void onStreamLive(StreamEntity streamEntity);
	/**
	 * Gets a StreamEntity, the same type as onStreamLive, parsed from the same stream extra.
	 */
	void onStreamSaved(StreamEntity adminStreamRef);

	/**
	 * Called when the room counters have been received
	 * @param counters the room counters
	 */
	void onAllRoomCounters(AllRoomCounters counters);

	/**
	 * Called when a user banned event is received
	 * @param userBanned the user banned details
	 */
	void onUserBanned(UserBanned userBanned);
}
