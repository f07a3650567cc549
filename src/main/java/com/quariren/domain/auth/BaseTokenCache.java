/*
 * Keeps the access token, refresh token and private playback token in memory, and can trade the
 * refresh token for new tokens through the session's UserApi. save parses the access token as a
 * JWT and stores all three values together; if decoding fails, the store is cleared instead.
 * refreshAccessToken goes through save and clear, so a subclass that overrides them, as
 * PrefsTokenCache does, also persists or wipes its own copy during a refresh.
 */
package com.quariren.domain.auth;

import android.support.annotation.CallSuper;

import com.auth0.android.jwt.DecodeException;
import com.auth0.android.jwt.JWT;
import com.quariren.domain.exceptions.ErrorMapper;
import com.quariren.domain.session.UserSession;
import com.quariren.sdk.model.LoginResponse;
import com.quariren.sdk.model.RefreshTokenRequestBody;

import java.io.IOException;

import retrofit2.Response;

/**
 * Base implementation of {@link TokenStore} which caches all values in memory.
 * Data is not persisted and it will be lost after application restart or process death.
 */
public class BaseTokenCache implements TokenStore {


    private String refreshToken;
    private JWT accessToken;
    private String privatePlaybackToken;


    /**
     * Set by UserSessionManager's constructor. refreshAccessToken dereferences it through
     * getSession, so setSession must run before any refresh.
     */
    private UserSession session;

    public UserSession getSession() {
        return session;
    }

    @CallSuper
    @Override
    public boolean clear() {
        accessToken = null;
        refreshToken = null;
        privatePlaybackToken = null;
        return true;
    }

    /**
     * If the token cannot be decoded, new JWT throws DecodeException, which is logged. The store
     * is then cleared, wiping any tokens saved earlier, and false is returned.
     */
    @CallSuper
    @Override
    public boolean save(String token, String refreshToken, String privatePlaybackToken) {
        try {
            this.accessToken = new JWT(token);
            this.refreshToken = refreshToken;
            this.privatePlaybackToken = privatePlaybackToken;

            return true;
        } catch (DecodeException e) {
            ErrorMapper.logError(e);
        }

        clear();
        return false;
    }

    @Override
    public JWT getAccessToken() {
        return accessToken;
    }

    /**
     * Sends the refresh request synchronously on the calling thread. Any failure clears every
     * token and returns null rather than throwing: a non-2xx status, an empty body, an undecodable
     * new token, or an IOException.
     */
    @CallSuper
    @Override
    public JWT refreshAccessToken() {
        final RefreshTokenRequestBody requestBody
                = new RefreshTokenRequestBody().refreshToken(getRefreshToken());
        try {
            Response<LoginResponse> response
                    = getSession().getUserApi().refreshToken(requestBody).execute();
            if (response.isSuccessful() && response.body() != null) {
                final LoginResponse loginResponse = response.body();
                if (loginResponse != null
                        && save(loginResponse.getAccessToken(),
                        loginResponse.getRefreshToken(),
                        loginResponse.getPrivatePlaybackToken())) {
                    return getAccessToken();
                }
            }
        } catch (IOException e) {
            ErrorMapper.logError(e);
        }
        clear();
        return null;
    }

    @Override
    public String getRefreshToken() {
        return refreshToken;
    }

    @Override
    public String getPrivatePlaybackToken() {
        return privatePlaybackToken;
    }

    /**
     * isExpired(0) allows zero seconds of leeway, so a token stops being valid the moment its
     * expiry time passes.
     */
    @Override
    public boolean isValid() {
        return accessToken != null && !accessToken.isExpired(0);
    }

    @Override
    public void setSession(UserSession session) {
        this.session = session;
    }
}
