/*
 * Copies a User's id, display name and avatar into a new CompactUser with its own
 * CompactUserProfile.
 */
package com.quariren.domain.mapper;

import com.quariren.sdk.model.CompactUser;
import com.quariren.sdk.model.CompactUserProfile;
import com.quariren.sdk.model.User;

public class CompactUserMapper {

    /**
     * The user's profile must be non-null, or reading the avatar throws NullPointerException.
     */
    public static CompactUser toCompactUser(User user) {
        CompactUser compactUser = new CompactUser();
        compactUser.setId(user.getId());
        compactUser.setDisplayName(user.getDisplayName());
        CompactUserProfile compactUserProfile = new CompactUserProfile();
        compactUserProfile.setAvatar(user.getProfile().getAvatar());
        compactUser.setProfile(compactUserProfile);
        return compactUser;
    }

}
