/*
 * Adds to the in-memory token cache by also writing the refresh token to private
 * SharedPreferences, so that token outlives the process while the access and playback tokens do
 * not. Every write uses apply(), which commits to disk asynchronously.
 */
package com.quariren.domain.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.VisibleForTesting;

/**
 * {@link TokenStore} implementation based on {@link android.content.SharedPreferences}.
 */
public class PrefsTokenCache extends BaseTokenCache implements TokenStore {

    private static final String PREFS_NAME = "com.quariren.TokenCache.SharedPreferences";
    private static final String REFRESH_TOKEN = "com.quariren.TokenCache.REFRESH_TOKEN";

    @VisibleForTesting
    final SharedPreferences prefs;

    public PrefsTokenCache(Context context) {
        this.prefs = context.getApplicationContext()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public boolean clear() {
        clearRefreshToken();
        return super.clear();
    }

    void clearRefreshToken() {
        prefs.edit().remove(REFRESH_TOKEN).apply();
    }

    @Override
    public boolean save(String token, String refreshToken, String privatePlaybackToken) {
        // The refresh token is written before the JWT is parsed. If parsing fails, super.save
        // calls the overridden clear, which removes this entry again.
        saveRefreshToken(refreshToken);
        return super.save(token, refreshToken, privatePlaybackToken);
    }

    void saveRefreshToken(String refreshToken) {
        prefs.edit().putString(REFRESH_TOKEN, refreshToken).apply();
    }

    /**
     * Reads memory first and falls back to preferences. After a restart, only the stored copy is
     * found, which lets hasRefreshToken report true and trigger a refresh.
     */
    @Override
    public String getRefreshToken() {
        String refreshToken = super.getRefreshToken();
        if (refreshToken == null) {
            refreshToken = prefs.getString(REFRESH_TOKEN, null);
        }
        return refreshToken;
    }
}
