package com.quariren.domain.auth;

import com.auth0.android.jwt.JWT;
import com.quariren.domain.session.UserSession;

import java.io.IOException;

/**
 * This class provides functionality for caching user's token and refresh token.
 */
public interface TokenStore {

    /**
     * Clears all access data about logged in user.
     */
    boolean clear();

    /**
     * Saves all information about logged in user.
     *
     * @param token              The Access Token to store
     * @param refreshToken       The Refresh Token to store
     * @param privatePlaybackToken The private playback token to store
     * @return true if successfully saved tokens else false
     */
    boolean save(String token, String refreshToken, String privatePlaybackToken);

    /**
     * May return a value while getAccessToken() returns null, for example one restored from
     * storage.
     */
    String getRefreshToken();

    /**
     * Get cached JWT token.
     *
     * @return cached access token or {@code null} if token not cached.
     */
    JWT getAccessToken();

    /**
     * BaseTokenCache does not throw here: on failure it clears the store and returns null.
     */
    JWT refreshAccessToken() throws IOException;

    /**
     * Get cached private playback token.
     *
     * @return cached private playback token or {@code null} if token not cached.
     */
    String getPrivatePlaybackToken();

    /**
     * Must be set before refreshAccessToken, which calls the session's UserApi.
     */
    void setSession(UserSession session);

    /**
     * Check if access token valid
     *
     * @return true if access token exists and has not expired
     */
    boolean isValid();

}
