/*
 * Turns broadcast intents that carry socket events into typed stream callbacks. onReceive handles
 * an intent only when its action matches the socket-event action, ignoring case, and only while
 * the weakly held listener is still alive and implements StreamEventCallback. Boolean extras
 * choose the event, and the matching JSON string extra is parsed with Gson or the project's JSON
 * helpers into a model object. A parse or callback failure is caught and printed, so one bad
 * payload does not stop the receiver.
 */
package com.quariren.android.socket_io;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.quariren.android.json.JsonUtils;
import com.quariren.android.model.chat.AdminStreamRef;
import com.quariren.android.model.chat.AllRoomCounters;
import com.quariren.android.model.chat.StreamRef;
import com.quariren.android.model.chat.UserBanned;
import com.quariren.sdk.client.JsonConfig;
import com.quariren.sdk.model.StreamEntity;

import java.lang.ref.WeakReference;

public class SocketIOReceiver extends BroadcastReceiver {
	/**
	 * Weak, so the receiver alone does not keep the listener alive; once the listener is
	 * collected, onReceive does nothing.
	 */
	private WeakReference<SocketListener> listenerRef;
	/**
	 * Created once per receiver and reused for every stream payload parse.
	 */
	private final Gson gson = new JsonConfig().getGson();

	public SocketIOReceiver(SocketListener listener) {
		listenerRef = new WeakReference<>(listener);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		SocketListener listener = null;
		if (listenerRef != null) listener = listenerRef.get();

		if (intent == null || listener==null) return;
		if ("com.quariren.android.ACTION_SOCKET_IO_EVENT".equalsIgnoreCase(intent.getAction())) {
			if (listener instanceof StreamEventCallback) {
				// Flags are checked in a fixed order: live, closed, deleted, saved, all room
				// counters, then banned. An intent with several flags set fires only the first
				// flag that also has its payload extra present.
				if (intent.getBooleanExtra("com.quariren.android.EXTRA_SOCKET_IO_USER_GOING_LIVE", false)
						&& intent.hasExtra("com.quariren.android.EXTRA_STREAM")) {
					try {
						((StreamEventCallback) listener).onStreamLive(gson.fromJson(
								intent.getStringExtra("com.quariren.android.EXTRA_STREAM"),
								StreamEntity.class));
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (intent.getBooleanExtra("com.quariren.android.EXTRA_SOCKET_IO_USER_CLOSED_LIVE", false)
						&& intent.hasExtra("com.quariren.android.EXTRA_STREAM")) {
					try {
						((StreamEventCallback) listener).onStreamClosed(gson.fromJson(
								intent.getStringExtra("com.quariren.android.EXTRA_STREAM"),
								StreamRef.class));
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else if (intent.getBooleanExtra("com.quariren.android.EXTRA_SOCKET_IO_USER_DELETED_STREAM", false)
						&& intent.hasExtra("com.quariren.android.EXTRA_STREAM")) {
					try {
						((StreamEventCallback) listener).onStreamDeleted(gson.fromJson(
								intent.getStringExtra("com.quariren.android.EXTRA_STREAM"),
								AdminStreamRef.class));
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else if (intent.getBooleanExtra("com.quariren.android.EXTRA_SOCKET_IO_USER_SAVED_LIVE", false)
						&& intent.hasExtra("com.quariren.android.EXTRA_STREAM")) {
					try {
						((StreamEventCallback) listener).onStreamSaved(gson.fromJson(
								intent.getStringExtra("com.quariren.android.EXTRA_STREAM"),
								StreamEntity.class));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else if (intent.getBooleanExtra("com.quariren.android.EXTRA_SOCKET_IO_ALL_ROOM_COUNTERS", false)
						&& intent.hasExtra("com.quariren.android.EXTRA_ALL_ROOM_COUNTERS")) {
					// Counters come in a separate payload extra and are parsed by JsonUtils, not
					// by the Gson instance.
					try {
						((StreamEventCallback) listener).onAllRoomCounters(JsonUtils.fromJson(intent.getStringExtra("com.quariren.android.EXTRA_ALL_ROOM_COUNTERS"), AllRoomCounters.class));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else if (intent.getBooleanExtra("com.quariren.android.EXTRA_SOCKET_IO_USER_BANNED", false)
						&& intent.hasExtra("com.quariren.android.EXTRA_USER_BANNED")) {
					try {
						((StreamEventCallback) listener).onUserBanned(UserBanned.fromJson(intent.getStringExtra("com.quariren.android.EXTRA_USER_BANNED")));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
