/*
 * Copy of a chat user stamped with its creation time in epoch milliseconds, serialized as time.
 */
package com.quariren.android.model.chat;

import com.google.gson.annotations.SerializedName;

public class TimedChatUser extends ChatUser {

    @SerializedName("time")
    private Long timestamp;

    public TimedChatUser(ChatUser chatUser) {
        super(chatUser);

        this.timestamp = System.currentTimeMillis();
    }
}
