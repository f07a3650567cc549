/*
 * Loads the start page with an Authorization header built from the session's access token. When
 * there is no token but a refresh token exists, the token is refreshed first. The token work runs
 * on a short-lived background thread. The page itself is loaded back on the UI thread.
 */
package com.quariren.android.activity;

import android.webkit.WebView;

import com.auth0.android.jwt.JWT;
import com.quariren.domain.http.auth.BearerHeaders;

import java.util.HashMap;
import java.util.Map;

/**
 * Web view for pages of the service that need the logged in user, such as the earnings page: the
 * start page is requested with the user's bearer token.
 */
public class AuthenticatedWebViewActivity extends WebViewActivity {

    @Override
    protected void loadUrl(final WebView webView, final String url) {
        // A missing or expired token is refreshed first, which is a network call, so the token is
        // read off the main thread.
        new Thread(() -> {
            // Stays empty when no token can be had or reading it fails, and the page then loads
            // without the header.
            final Map<String, String> headers = new HashMap<>();
            try {
                final com.quariren.domain.session.UserSession session = com.quariren.android.session.UserSession.getGraph();
                JWT token = session.getAccessToken();
                // A refresh is attempted only when no access token exists and a refresh token is
                // held.
                if (token == null && session.hasRefreshToken()) {
                    token = session.refreshAccessToken();
                }
                if (token != null) {
                    headers.put("Authorization", BearerHeaders.bearerHeader(token));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            runOnUiThread(() -> {
                // The token fetch can outlast the screen, so no load starts once the activity is
                // finishing.
                if (!isFinishing()) {
                    webView.loadUrl(url, headers);
                }
            });
        }, "AuthenticatedWebView").start();
    }
}
