/*
 * Callbacks that LiveEventDispatcher fans socket events out to, one per event kind, plus onReset,
 * which the dispatcher's reset() relays to every handler; LiveStreamManager implements it.
 */
package com.quariren.android.engagement.live;

import com.quariren.android.model.chat.AdminStreamRef;
import com.quariren.android.model.chat.AllRoomCounters;
import com.quariren.android.model.chat.StreamRef;
import com.quariren.android.model.chat.UserBanned;
import com.quariren.sdk.model.StreamEntity;

public interface LiveEventHandler {

    void onUserGoingLive(StreamEntity stream);

    void onUserSaved(StreamEntity stream);

    void onUserClosed(StreamRef stream);

    void onUserDeleted(AdminStreamRef stream);

    void onUserBanned(UserBanned puser);

    void onRoomCounters(AllRoomCounters counters);

    void onReset();
}
