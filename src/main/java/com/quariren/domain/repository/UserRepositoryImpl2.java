/*
 * Implements the user operations mostly as single UserApi calls, with each caller callback wrapped
 * in DelegatingCallback. Stream, follow-id, blacklist and donor lookups are delegated to the
 * stream, follows, blacklist and payment repositories, each created from this session. The
 * user-specific actions use the session's user id as the acting user. Search keeps the latest call
 * in a field so that a new search cancels the previous one.
 */
package com.quariren.domain.repository;

import com.quariren.domain.network.callback.AvatarUploadCallback;
import com.quariren.domain.network.callback.DelegatingCallback;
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
import com.quariren.sdk.model.UserPatchRequestBody;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;

public class UserRepositoryImpl2 extends AuthenticatedRepository<UserApi> implements
        UserRepository2 {

    /**
     * defaultOffset and defaultPageSize are the paging that getUsersByIds always uses.
     * defaultStart and defaultLimit replace a missing offset or limit in searchUsers. Both pairs
     * are 0 and 100.
     */
    private static final Long defaultPageSize = 100L;
    private static final Long defaultOffset = 0L;
    private static final Long defaultLimit = 100L;
    private static final Long defaultStart = 0L;

    /**
     * Holds the most recent search call so that the next search can cancel it. The field is never
     * reset, so it may hold a call that has already finished.
     */
    private Call<UserListResponseBody> pendingRequest = null;

    UserRepositoryImpl2(UserSession session) {
        super(session, UserApi.class);
    }

    @Override
    public void getUser3(Long userId, Callback<UserByUserIdResponseBody> callback) {
        getApi().getUser(userId).enqueue(new DelegatingCallback<>(callback));
    }

    @Override
    public void getUserStreams(Long userId, Long offset, Long limit,
                               Callback<StreamListResponse> callback) {
        // Reaches StreamApi through a stream repository built from the same session. The first
        // list holds only this user's id, where the stream listings pass null or an empty list.
        // The ordering list holds only "-createdAt".
        StreamRepository.Factory.create(getSession()).getApi().streamList(
                Collections.singletonList(userId),
                Collections.emptyList(),
                null, null,
                Collections.emptyList(),
                Collections.emptyList(),
                null,
                Collections.emptyList(),
                Collections.singletonList("-createdAt"),
                offset, limit
        ).enqueue(new DelegatingCallback<>(callback));
    }

    @Override
    public void getFollowers(Long userId, Long offset, Long limit, String q,
                             Callback<PagedCompactUsers> callback) {
        // Followers and following use one endpoint and differ only in the relation value,
        // "followers" or "followed". The search text q is passed through.
        getApi().follows(userId, "followers", q, offset, limit)
                .enqueue(new DelegatingCallback<>(callback));
    }

    @Override
    public void getFollowing(Long userId, Long offset, Long limit, String q,
                             Callback<PagedCompactUsers> callback) {
        getApi().follows(userId, "followed", q, offset, limit)
                .enqueue(new DelegatingCallback<>(callback));
    }

    @Override
    public void fetchUserIds(Long myUserId, PagedRepository.ResultCallback<Collection<Long>> callback) {
        // Delegates to a new follows repository, which loads the collection and delivers it
        // through the result callback.
        FollowsRepository.Factory.create(getSession()).load(myUserId, callback);
    }

    @Override
    public void getBlacklist(Long userId, PagedRepository.ResultCallback<Collection<BlacklistRelation>> callback) {
        // Delegates in the same way to a new blacklist repository.
        BlacklistRepository.Factory.create(getSession()).load(userId, callback);
    }

    @Override
    public void getBlacklistedUsers(Long userId, Long offset, Long limit,
                                    Callback<PagedBlacklistRelations> callback) {
        // The relation value is fixed to "blacklisted". Offset and limit pass through unchanged.
        getApi().userBlacklisting(userId, "blacklisted",
                offset, limit).enqueue(new DelegatingCallback<>(callback));
    }

    @Override
    public void searchUsers(String q, Long offset, Long limit, Callback<UserListResponseBody> callback) {
        // A missing offset or limit falls back to the defaults. Example: searchUsers("ann", null,
        // null, cb) requests offset 0 and limit 100.
        if (offset == null) offset = defaultStart;
        if (limit == null) limit = defaultLimit;
        // Only the latest search stays active.
        if (pendingRequest != null) {
            // In Retrofit, a cancelled call reports failure to its callback, so the previous
            // search's callback receives onFailure instead of a result.
            pendingRequest.cancel();
        }
        pendingRequest = getApi().getUserList(offset, limit, null, null, null, null,
                null, null, q, null, null, null, null, null);
        // The callback is not wrapped in DelegatingCallback, so it receives Retrofit's raw
        // outcome, including the failure caused by cancellation.
        pendingRequest.enqueue(callback);
    }

    @Override
    public void unblockUser2(Long userId, Callback<Void> callback) {
        // The session's user is the acting user and userId is the target. The block, mute and
        // follow methods below follow the same pattern.
        getApi().unblockUser(getSession().getUserId(), userId)
                .enqueue(new DelegatingCallback<>(callback));
    }

    @Override
    public void blockUser2(Long userId, Callback<Void> callback) {
        getApi().blockUser(getSession().getUserId(), userId)
                .enqueue(new DelegatingCallback<>(callback));
    }

    @Override
    public void muteUser2(Long userId, Callback<Void> callback) {
        getApi().muteUser(getSession().getUserId(), userId)
                .enqueue(new DelegatingCallback<>(callback));
    }

    @Override
    public void unmuteUser2(Long userId, Callback<Void> callback) {
        getApi().unmuteUser(getSession().getUserId(), userId)
                .enqueue(new DelegatingCallback<>(callback));
    }

    @Override
    public void followUser2(Long userId, Callback<Void> callback) {
        getApi().followUser(getSession().getUserId(), userId)
                .enqueue(new DelegatingCallback<>(callback));
    }

    @Override
    public void unfollowUser(Long userId, Callback<Void> callback) {
        getApi().unFollowUser(getSession().getUserId(), userId)
                .enqueue(new DelegatingCallback<>(callback));
    }

    @Override
    public void uploadAvatar2(Base64Avatar base64Avatar, Callback<Void> callback) {
        // The result goes through AvatarUploadCallback, which receives the session as well as the
        // caller's callback.
        getApi().uploadAvatar(getSession().getUserId(), base64Avatar)
                .enqueue(new AvatarUploadCallback(getSession(), callback));
    }

    @Override
    public void getCurrentUser(Callback<CurrentUser> callback) {
        getApi().getCurrentUser().enqueue(new DelegatingCallback<>(callback));
    }

    @Override
    public void getUsersByIds(List<String> ids, Callback<UserListResponseBody> callback) {
        // Requests a single page at offset 0 with up to 100 users, ordered by "-views" and
        // restricted to the given ids in the last argument. Any ids beyond that one page are not
        // fetched.
        getApi().getUserList(defaultOffset, defaultPageSize,
                Collections.singletonList("-views"), null, null, null, null, null,
                null, null, null, null, null, ids).enqueue(callback);
    }

    @Override
    public void getDonors(Long userId, Callback<DonorsListResponse> callback) {
        PaymentRepository.Factory.create(getSession()).getUserTopDonors(userId, callback);
    }

    @Override
    public void resetPassword(Long userId, String newPassword, Callback<UserByUserIdResponseBody> callback) {
        // The patch body sets only the new password, with no current password. The caller's
        // callback is enqueued directly.
        getApi().updateUserData(
                new UserPatchRequestBody().newPassword(newPassword),
                userId
        ).enqueue(callback);
    }

    @Override
    public void changePassword(Long userId,
                               String currentPassword,
                               String newPassword,
                               Callback<UserByUserIdResponseBody> callback) {
        // The patch body carries both the current and the new password for the same endpoint that
        // resetPassword uses.
        getApi().updateUserData(
                new UserPatchRequestBody()
                        .currentPassword(currentPassword)
                        .newPassword(newPassword),
                userId
        ).enqueue(callback);
    }
}
