/*
 * Text chat message built from an SDK user and message text, adding the user's profile language
 * and a fixed reading time.
 */
package com.quariren.android.model.chat;

import com.google.gson.annotations.SerializedName;
import com.quariren.sdk.model.User;

public class TextMessage extends ChatUser {
    @SerializedName("language")
    private String  language;
    @SerializedName("message")
    private String  message;
    @SerializedName("readingtime")
    private long    readingTime;

    public TextMessage(User user, String message) {
        // The user must be non-null here: super accepts null, but the next line reads the user's
        // profile.
        super(user);

        this.language = user.getProfile().getLanguage();
        this.message = message;

        // Every message built here gets the same reading time, whatever its length.
        this.readingTime = 200l;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " { "+ super.toString() + " message:"+ message+ " }";
    }

    public String getMessage() {
        return message;
    }
}
