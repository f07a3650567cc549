/*
 * Keeps the ids of users the current user follows; UnfollowDialog consults it to choose between
 * following and unfollowing, and updates it after each successful request.
 */
package com.quariren.android.engagement.follow;

import com.quariren.sdk.model.User;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class FollowCache {

    /**
     * Created eagerly when the class loads, so getInstance needs no null check.
     */
    private static final FollowCache instance = new FollowCache();

    private Set<Long> followingIds = new HashSet<>();

    public static FollowCache getInstance() {
        return instance;
    }

    private FollowCache() {
    }

    /**
     * A null user yields false rather than throwing.
     */
    public boolean isFollowingUser(User pojo) {
        return pojo != null && followingIds != null && followingIds.contains(pojo.getId());
    }

    public boolean isFollowing(Long userId) {
        return followingIds != null && followingIds.contains(userId);
    }

    /**
     * Adds to the existing set without clearing it; ids already present are kept once.
     */
    public void followAll(Collection<Long> ids) {
        followingIds.addAll(ids);
    }

    public void follow(Long userId) {
        followingIds.add(userId);
    }

    public void unfollow(Long userId) {
        followingIds.remove(userId);
    }

    public void clear() {
        followingIds.clear();
    }
}
