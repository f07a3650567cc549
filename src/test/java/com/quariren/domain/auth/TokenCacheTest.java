/*
 * Exercises the token caches only through their public calls; PrefsTokenCache instances built anew
 * over the same Robolectric application imitate a process restart. jwt is public so other test
 * classes can build tokens with a chosen expiry.
 */
package com.quariren.domain.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Token cache rules: JWT expiry decides validity, an undecodable token wipes the store, and only
 * the refresh token outlives the process.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TokenCacheTest {

    /**
     * Gives an unpadded base64url header.payload.signature string with iat one minute back and exp
     * at now plus the argument, in epoch seconds: jwt(-10) expired ten seconds ago, jwt(600) lasts
     * ten minutes. The third segment is fixed, yet save accepts it.
     */
    public static String jwt(long expSecondsFromNow) {
        long now = System.currentTimeMillis() / 1000;
        int flags = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;
        return Base64.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(), flags) + "."
                + Base64.encodeToString(("{\"iat\":" + (now - 60) + ",\"exp\":" + (now + expSecondsFromNow) + "}").getBytes(), flags)
                + ".c2ln";
    }

    @Test
    public void accessTokenIsValidOnlyUntilItsExpClaim() {
        BaseTokenCache cache = new BaseTokenCache();
        assertFalse(cache.isValid());
        assertTrue(cache.save(jwt(600), "r1", "p1"));
        assertTrue(cache.isValid());
        // Saving replaces all three tokens, so the refresh token is updated even though the new
        // access token is already expired.
        assertTrue(cache.save(jwt(-10), "r2", "p2"));
        assertFalse(cache.isValid());
        assertEquals("r2", cache.getRefreshToken());
    }

    @Test
    public void undecodableTokenClearsTheStore() {
        BaseTokenCache cache = new BaseTokenCache();
        cache.save(jwt(600), "r1", "p1");
        // A failed save also drops the earlier r1 tokens instead of keeping them.
        assertFalse(cache.save("not-a-jwt", "r2", "p2"));
        assertNull(cache.getAccessToken());
        assertNull(cache.getRefreshToken());
        assertFalse(cache.isValid());
    }

    @Test
    public void onlyTheRefreshTokenIsPersisted() {
        PrefsTokenCache first = new PrefsTokenCache(RuntimeEnvironment.getApplication());
        assertTrue(first.save(jwt(600), "refresh", "playback"));

        PrefsTokenCache restarted = new PrefsTokenCache(RuntimeEnvironment.getApplication());
        assertEquals("refresh", restarted.getRefreshToken());
        assertNull(restarted.getAccessToken());
        assertNull(restarted.getPrivatePlaybackToken());

        restarted.clear();
        assertNull(new PrefsTokenCache(RuntimeEnvironment.getApplication()).getRefreshToken());
    }
}
