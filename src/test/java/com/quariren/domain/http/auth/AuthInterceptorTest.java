/*
 * Runs the real API client against a JDK HttpServer on a free local port that imitates the
 * refresh-token and users/current endpoints and records what each receives. Each test seeds a
 * BaseTokenCache, wraps it in a UserSessionManager, makes one getCurrentUser call, then checks the
 * recorded traffic and the cache. The base URL is static client state, set before each test and
 * moved away after.
 */
package com.quariren.domain.http.auth;

import static com.quariren.domain.auth.TokenCacheTest.jwt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.quariren.domain.auth.BaseTokenCache;
import com.quariren.domain.exceptions.ErrorMapper;
import com.quariren.domain.exceptions.QuarirenException;
import com.quariren.domain.repository.UserRepositoryImpl;
import com.quariren.domain.session.UserSessionManager;
import com.quariren.sdk.client.ApiClient;
import com.quariren.sdk.model.CurrentUser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import retrofit2.Response;

/**
 * An expired access token is refreshed once before the request; a failed refresh wipes the store
 * and yields the 401 the app maps to QuarirenException.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AuthInterceptorTest {

    private HttpServer server;
    /**
     * Body of every refresh request, in arrival order; its size counts refreshes.
     */
    private final List<String> refreshBodies = new ArrayList<>();
    private final List<String> authHeaders = new ArrayList<>();
    /**
     * Any value but 200 makes the refresh endpoint answer with an error body instead of new
     * tokens.
     */
    private int refreshStatus = 200;
    private int unauthorizedAnswers = 0;
    /**
     * Built once per test instance so the refresh response and the header assertions compare the
     * same string.
     */
    private final String newToken = jwt(600);

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/user-api/login/refresh-token", ex -> {
            refreshBodies.add(read(ex.getRequestBody()));
            String body = refreshStatus == 200
                    ? "{\"accessToken\":\"" + newToken + "\",\"refreshToken\":\"r2\",\"privatePlaybackToken\":\"p2\"}"
                    : "{\"code\":102101,\"message\":\"revoked\"}";
            send(ex, refreshStatus, body);
        });
        server.createContext("/user-api/users/current", ex -> {
            authHeaders.add(ex.getRequestHeaders().getFirst("Authorization"));
            // Post-decrement: with 1, the first call sees 1, answers 401 and leaves 0, and the
            // retry sees 0 and gets 200; with the default 0 no call is refused.
            if (unauthorizedAnswers-- > 0) {
                send(ex, 401, "{\"code\":102101,\"message\":\"expired\"}");
            } else {
                send(ex, 200, "{\"id\":7,\"displayName\":\"me\"}");
            }
        });
        server.start();
        ApiClient.setBaseUrl("http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stopServer() {
        server.stop(0);
        ApiClient.setBaseUrl("https://new-api.example");
    }

    @Test
    public void expiredAccessTokenIsRefreshedOnceThenSent() throws Exception {
        BaseTokenCache cache = new BaseTokenCache();
        // Expired ten seconds ago, so the token is stale before any request is made.
        cache.save(jwt(-10), "r1", "p1");
        UserSessionManager session = new UserSessionManager(cache, false);

        Response<CurrentUser> response = new UserRepositoryImpl(session).getApi().getCurrentUser().execute();

        assertTrue(response.isSuccessful());
        assertEquals(Long.valueOf(7), response.body().getId());
        assertEquals(1, refreshBodies.size());
        assertTrue(refreshBodies.get(0).contains("\"refreshToken\":\"r1\""));
        // The only users/current request already carries the refreshed token, so the expired one
        // never reaches the server.
        assertEquals("Bearer " + newToken, authHeaders.get(0));
        // The tokens from the refresh answer are written back into the same cache object the test
        // holds.
        assertEquals("r2", cache.getRefreshToken());
        assertEquals("p2", cache.getPrivatePlaybackToken());
    }

    @Test
    public void accessTokenRefusedByTheServerIsRefreshedAndTheRequestRetried() throws Exception {
        // Here the access token is locally valid for five minutes, so only the server's 401 can
        // trigger the refresh.
        unauthorizedAnswers = 1;
        BaseTokenCache cache = new BaseTokenCache();
        String oldToken = jwt(300);
        cache.save(oldToken, "r1", "p1");
        UserSessionManager session = new UserSessionManager(cache, false);

        Response<CurrentUser> response = new UserRepositoryImpl(session).getApi().getCurrentUser().execute();

        assertTrue(response.isSuccessful());
        assertEquals(1, refreshBodies.size());
        assertEquals("Bearer " + oldToken, authHeaders.get(0));
        assertEquals("Bearer " + newToken, authHeaders.get(1));
    }

    @Test
    public void failedRefreshClearsTokensAndAnswers401() throws Exception {
        refreshStatus = 401;
        BaseTokenCache cache = new BaseTokenCache();
        cache.save(jwt(-10), "r1", "p1");
        UserSessionManager session = new UserSessionManager(cache, false);

        Response<CurrentUser> response = new UserRepositoryImpl(session).getApi().getCurrentUser().execute();

        assertEquals(401, response.code());
        // When refresh fails the protected endpoint is never called.
        assertTrue(authHeaders.isEmpty());
        assertNull(cache.getRefreshToken());
        assertNull(session.getAccessToken());
        // The 401 handed back still maps to the generic exception, not a specific subclass.
        assertSame(QuarirenException.class, ErrorMapper.fromResponse(response).getClass());
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toString("UTF-8");
    }

    /**
     * Headers must go out with the exact byte length before the body is written, and close ends
     * the exchange; every body here is non-empty, since HttpServer would treat a length of 0 as
     * chunked.
     */
    private static void send(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json");
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }
}
