/*
 * Chat notice holding only the user fields, all filled by Gson.
 */
package com.quariren.android.model.chat;

import com.quariren.sdk.model.User;

public class Notice extends ChatUser {

    protected Notice() {
        super((User)null);
    }

}
