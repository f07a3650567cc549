/*
 * Ban notice holding one user id, parsed from JSON by fromJson, with equality and hashing by that
 * id and a check against an SDK user.
 */
package com.quariren.android.model.chat;

import com.google.gson.annotations.SerializedName;
import com.quariren.android.json.JsonUtils;
import com.quariren.sdk.model.User;

public class UserBanned {

    @SerializedName("userId")
    private Long userId;


    public Long getUserId() {
        return userId;
    }

    @Override
    public String toString() {
        return "UserBanned - userId: " + userId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof UserBanned)) return false;

        UserBanned that = (UserBanned) o;

        return userId != null ? userId.equals(that.userId) : that.userId == null;

    }

    public boolean isBannedUser(User user) {
        // A null user, a user with no id, or a notice with a null userId never matches here,
        // unlike equals, where two null ids count as equal.
        return user != null && user.getId() != null && user.getId().equals(userId);
    }

    @Override
    public int hashCode() {
        return userId != null ? userId.hashCode() : 0;
    }

    public static UserBanned fromJson(String json) {
        return JsonUtils.fromJson(json, UserBanned.class);
    }
}
