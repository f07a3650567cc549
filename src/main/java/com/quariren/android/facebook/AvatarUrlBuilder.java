/*
 * Builds an avatar image URL by formatting a user id into a fixed address; a null or empty id, or
 * the id 0, yields an empty string instead.
 */
package com.quariren.android.facebook;

import android.text.TextUtils;

public class AvatarUrlBuilder {
    private static String noUserId = "0";

    public static String buildAvatarUrl(String userId) {
        String avatarUrl = "";
        if (!TextUtils.isEmpty(userId) && !noUserId.equals(userId)) {
            try {
                avatarUrl = String.format("https://fb-api.avatar-service.example/v1.0/user/avatar/fb/%s.jpg", userId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return avatarUrl;
    }
}
