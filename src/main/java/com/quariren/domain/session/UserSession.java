/*
 * Contract for the app's logged-in user: token access and refresh, the loaded current user, and
 * asynchronous login, registration, password and logout requests whose results arrive through
 * Retrofit callbacks. UserSessionManager implements it. AuthInterceptor relies on getAccessToken,
 * hasRefreshToken and refreshAccessToken to sign requests and recover from rejected tokens.
 */
package com.quariren.domain.session;

import com.auth0.android.jwt.JWT;
import com.quariren.domain.repository.PagedRepository;
import com.quariren.domain.repository.UserSocialAccountRepository;
import com.quariren.sdk.api.UserApi;
import com.quariren.sdk.model.BlacklistRelation;
import com.quariren.sdk.model.CurrentUser;
import com.quariren.sdk.model.LoginResponse;
import com.quariren.sdk.model.UserByUserIdResponseBody;

import io.reactivex.subjects.PublishSubject;

import java.io.IOException;
import java.util.Collection;

import retrofit2.Callback;

public interface UserSession extends AccountService {

    /**
     * Returns the {@link PublishSubject<CurrentUser>} which will be updated when the CurrentUser is available in
     * session, and emits an error otherwise.
     *
     * @return the {@link PublishSubject<CurrentUser>}
     */
    PublishSubject<CurrentUser> getUserUpdates();

    UserApi getUserApi();

    boolean isLoggingEnabled();

    /**
     * UserSessionManager returns null here for an expired token as well as a missing one.
     */
    JWT getAccessToken();

    String getRefreshToken();

    String getPrivatePlaybackToken();

    CurrentUser getCurrentUser();

    Long getUserId();

    /**
     * In UserSessionManager this depends on a loaded current user having an id, not on whether
     * tokens are stored.
     */
    boolean isLoggedIn();

    boolean hasRefreshToken();

    /**
     * UserSessionManager forwards these arguments unchanged to UserRepository2.changePassword.
     */
    void fetchUserDetails(Long userId, String oldPass, String nePass, Callback<UserByUserIdResponseBody> callback);

    /**
     * UserSessionManager forwards these arguments unchanged to UserRepository2.resetPassword.
     */
    void fetchUser(Long userId, String version, Callback<UserByUserIdResponseBody> callback);

    void loginWithFacebook(String shortLivedAccessToken, String email, Callback<LoginResponse> loginCallback);

    void loginWithFacebook(String shortLivedAccessToken, Callback<LoginResponse> loginCallback);

    void login(String email, String password, Callback<LoginResponse> loginCallback);

    void register(String displayName, String email, String password, String lang, Callback<LoginResponse> registerCallback);

    void loadCurrentUser(Callback<CurrentUser> callback);

    /**
     * Reloads the current user; the callback learns only whether it succeeded.
     */
    void refreshUser(Callback<Void> callback);

    void revokeRefreshToken(Callback<Void> refreshTokenCallback);

    void logout(Callback<Void> logoutCallback);

    /**
     * Throws NullPointerException when no current user id is available, before either callback is
     * used.
     */
    void loadFullLists(PagedRepository.ResultCallback<Collection<Long>> userIdsCallback, PagedRepository.ResultCallback<Collection<BlacklistRelation>> blacklistCallback) throws NullPointerException;

    UserSocialAccountRepository getUserRepository();

    /**
     * Blocking; AuthInterceptor calls it inside intercept and treats a null result as a failed
     * refresh.
     */
    JWT refreshAccessToken() throws IOException;
}
