/*
 * Declares the user operations: profile and stream lookups, follower lists, search, password
 * changes, block, mute and follow actions, and avatar upload. Most methods complete through a
 * Retrofit callback. fetchUserIds and getBlacklist instead return whole collections through
 * PagedRepository.ResultCallback, because the implementation delegates them to repositories that
 * load paged lists. Factory.create returns the implementation for a session, and ApiProvider
 * exposes the raw UserApi.
 */
package com.quariren.domain.repository;

import com.quariren.domain.session.UserSession;
import com.quariren.sdk.api.UserApi;
import com.quariren.sdk.model.Base64Avatar;
import com.quariren.sdk.model.BlacklistRelation;
import com.quariren.sdk.model.CurrentUser;
import com.quariren.sdk.model.DonorsListResponse;
import com.quariren.sdk.model.PagedBlacklistRelations;
import com.quariren.sdk.model.PagedCompactUsers;
import com.quariren.sdk.model.StreamListResponse;
import com.quariren.sdk.model.UserByUserIdResponseBody;
import com.quariren.sdk.model.UserListResponseBody;

import java.util.Collection;
import java.util.List;

import retrofit2.Callback;

public interface UserRepository2 extends ApiProvider<UserApi> {

    void getUser3(Long userId, Callback<UserByUserIdResponseBody> callback);

    void getUserStreams(Long userId, Long offset, Long limit, Callback<StreamListResponse> callback);

    void getFollowers(Long userId, Long offset, Long limit, String q,
                      Callback<PagedCompactUsers> callback);

    void getFollowing(Long userId, Long offset, Long limit, String q,
                      Callback<PagedCompactUsers> callback);

    /**
     * resetPassword sends only the new password, while changePassword sends the current password
     * as well. Both patch the user identified by userId.
     */
    void resetPassword(Long userId, String newPassword, Callback<UserByUserIdResponseBody> callback);

    void changePassword(Long userId, String currentPassword, String newPassword,
                        Callback<UserByUserIdResponseBody> callback);

    /**
     * These two return one collection built by a paged loader instead of a single page.
     */
    void fetchUserIds(Long myUserId, PagedRepository.ResultCallback<Collection<Long>> callback);

    void getBlacklist(Long userId, PagedRepository.ResultCallback<Collection<BlacklistRelation>> wrappedCallback);

    void searchUsers(String q, Long offset, Long limit, Callback<UserListResponseBody> callback);

    /**
     * The block, mute and follow methods take only the target user. The implementation takes the
     * acting user from the session.
     */
    void unblockUser2(Long userId, Callback<Void> callback);

    void blockUser2(Long userId, Callback<Void> callback);

    void muteUser2(Long userId, Callback<Void> callback);

    void unmuteUser2(Long userId, Callback<Void> callback);

    void followUser2(Long userId, Callback<Void> callback);

    void unfollowUser(Long userId, Callback<Void> callback);

    void uploadAvatar2(Base64Avatar base64Avatar, Callback<Void> callback);

    void getCurrentUser(Callback<CurrentUser> callback);

    void getBlacklistedUsers(Long userId, Long offset, Long limit, Callback<PagedBlacklistRelations> callback);

    void getUsersByIds(List<String> ids, Callback<UserListResponseBody> callback);

    void getDonors(Long userId, Callback<DonorsListResponse> callback);

    class Factory {

        public static UserRepository2 create(UserSession session) {
            // Each call returns a new instance. Pending-search cancellation lives in each
            // instance, so searches made through separate Factory results never cancel one
            // another.
            return new UserRepositoryImpl2(session);
        }
    }
}
