/*
 * Implements the user account calls on an authenticated UserApi client. Each call is queued
 * asynchronously with the caller's callback wrapped in DelegatingCallback.
 */
package com.quariren.domain.repository;

import com.quariren.domain.network.callback.DelegatingCallback;
import com.quariren.domain.session.UserSession;
import com.quariren.sdk.api.UserApi;
import com.quariren.sdk.model.CurrentUser;
import com.quariren.sdk.model.RefreshTokenRequestBody;
import com.quariren.sdk.model.UserByUserIdResponseBody;
import com.quariren.sdk.model.UserPatchRequestBody;

public class UserRepositoryImpl extends AuthenticatedRepository<UserApi> implements UserRepository {
        public UserRepositoryImpl(UserSession session) {
            super(session, UserApi.class);
        }

    @Override
    public void getCurrentUser2(retrofit2.Callback<CurrentUser> currentUser) {
        getApi().getCurrentUser().enqueue(new DelegatingCallback<>(currentUser));
    }

    @Override
    public void logout2(RefreshTokenRequestBody refreshToken,
                        retrofit2.Callback<Void> callback) {
            // Sends the caller's refresh token as the logout body.
            getApi().logout(refreshToken).enqueue(new DelegatingCallback<>(callback));
    }

    @Override
    public void updateUserData2(retrofit2.Callback<UserByUserIdResponseBody> updateData,
                                String biography, String language, String displayName) {

        // Each field is set only when its argument is non-null, so null leaves that field unset in
        // the patch while an empty string is still set.
        UserPatchRequestBody body = new UserPatchRequestBody();
        if(biography != null)
            body.biography(biography);
        if(language != null)
            body.language(language);
        if(displayName != null)
            body.displayName(displayName);
        // The patch targets the user id held by the session, not an id from the caller.
        getApi().updateUserData(body,
                getSession().getUserId()).enqueue(new DelegatingCallback<>(updateData));
    }
}
