/*
 * Chat participant record with a room, user id, nickname and avatar URL. It is built from an SDK
 * User, copied from another ChatUser, or filled by Gson for the subclasses that pass null. It
 * converts back to an SDK CompactUser or User by putting its single avatar URL into every avatar
 * size. equals and hashCode go by user id alone, so copies and subclasses with the same id compare
 * equal.
 */
package com.quariren.android.model.chat;

import com.google.gson.annotations.SerializedName;
import com.quariren.sdk.model.Avatar;
import com.quariren.sdk.model.CompactUser;
import com.quariren.sdk.model.CompactUserProfile;
import com.quariren.sdk.model.User;
import com.quariren.sdk.model.UserProfile;
import com.quariren.sdk.model.UserStatistics;

public class ChatUser {
    /**
     * The User constructor never sets this; only Gson, or the copy constructor copying a filled
     * instance, gives it a value.
     */
    @SerializedName("room")
    private String room = null;
    @SerializedName("userId")
    private Long userId;
    @SerializedName("nickname")
    private String nickname;
    @SerializedName("avatarUrl")
    private String avatarUrl;

    /**
     * A non-null user must carry a profile and an avatar. The chat payloads pass null and are
     * filled from JSON instead.
     */
    public ChatUser(User user) {
        if (user == null) return;
        this.userId = user.getId();
        this.nickname = user.getDisplayName();
        // Only the small square avatar is kept, and both conversions later reuse it for every
        // avatar size.
        this.avatarUrl = user.getProfile().getAvatar().getSmallSquare();
    }

    public ChatUser(ChatUser chatUser) {
        this.room = chatUser.getRoom();
        this.userId = chatUser.getUserId();
        this.nickname = chatUser.getNickname();
        this.avatarUrl = chatUser.getAvatarUrl();
    }

    public String getRoom() {
        return room;
    }

    public Long getUserId() {
        // A missing id reads as 0, which isGuest also treats as a guest. toCompactUser and toUser
        // pass the raw field instead, so they can receive null.
        return userId == null ? 0l : userId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public boolean isGuest() {
        return userId == null || userId == 0;
    }

    public CompactUser toCompactUser() {
        CompactUser result = new CompactUser();

        result.setId(this.userId);
        result.setDisplayName(this.nickname);

        CompactUserProfile profile = new CompactUserProfile();
        Avatar avatar = new Avatar();
        avatar.setSmallSquare(this.avatarUrl);
        avatar.setMediumSquare(this.avatarUrl);
        avatar.setLargeSquare(this.avatarUrl);
        avatar.setLargeOriginal(this.avatarUrl);
        profile.setAvatar(avatar);
        result.setProfile(profile);

        return result;
    }

    public User toUser() {
        User result = new User()
                .id(this.userId)
                .displayName(this.nickname)
                .profile(new UserProfile().avatar(new Avatar()
                        .smallSquare(this.avatarUrl)
                        .mediumSquare(this.avatarUrl)
                        .largeSquare(this.avatarUrl)
                        .largeOriginal(this.avatarUrl))
                )
                .statistics(new UserStatistics()
                        .totalComments(0)
                        .totalFollowedUsers(0)
                        .totalFollowerUsers(0)
                        .totalLikes(0)
                        .totalLiveViews(0)
                        .totalStreams(0)
                        .totalVodViews(0)
                );

        return result;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " { userId:"+ userId+ " nickname:"+ nickname +"}";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        // A TimedChatUser is also a ChatUser, so both branches compare ids the same way; the
        // timestamp never takes part in equality.
        if (o instanceof TimedChatUser) {
            ChatUser that = (ChatUser) o;

            return this.userId != null ? this.userId.equals(that.userId) : that.userId == null;
        }

        if (o instanceof ChatUser) {
            ChatUser that = (ChatUser) o;

            return userId != null ? userId.equals(that.userId) : that.userId == null;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Handles a null id the same way equals does, giving it hash 0, so equal users always
        // share a hash.
        return userId != null ? userId.hashCode() : 0;
    }
}
