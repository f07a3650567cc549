/*
 * Declares user account calls: fetch the current user, patch profile fields and log out with a
 * refresh token. A factory creates UserRepositoryImpl for a session.
 */
package com.quariren.domain.repository;

import com.quariren.domain.session.UserSession;
import com.quariren.sdk.model.CurrentUser;
import com.quariren.sdk.model.RefreshTokenRequestBody;
import com.quariren.sdk.model.UserByUserIdResponseBody;

public interface UserRepository {
    /**
     * The callback comes first here, unlike the other two methods.
     */
    void updateUserData2(retrofit2.Callback<UserByUserIdResponseBody> callback,
                         String biography, String language, String displayName);

    void getCurrentUser2(retrofit2.Callback<CurrentUser> currentUser);

    void logout2(RefreshTokenRequestBody refreshToken,
                 retrofit2.Callback<Void> callback);

    class Factory {
        public static UserRepository create(UserSession userSession) {
            return new UserRepositoryImpl(userSession);
        }
    }
}
