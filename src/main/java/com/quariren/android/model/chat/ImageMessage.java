/*
 * Chat payload with an image string on top of the user fields, filled by Gson, as the constructor
 * passes a null user.
 */
package com.quariren.android.model.chat;

import com.google.gson.annotations.SerializedName;
import com.quariren.sdk.model.User;

public class ImageMessage extends ChatUser {
    @SerializedName("image")
    private String image;

    public String getImage() {
        return image;
    }

    protected ImageMessage() {
        super((User) null);
    }
}
