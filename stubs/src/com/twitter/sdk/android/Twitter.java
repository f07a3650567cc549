// Stand-in for Twitter Kit 2 (com.twitter.sdk.android.Twitter): a signed-out client; there is no active session and logIn fails.
package com.twitter.sdk.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.SessionManager;
import com.twitter.sdk.android.core.TwitterApiClient;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class Twitter {
    private static final SessionManager<TwitterSession> SESSION_MANAGER = () -> null;

    public static TwitterApiClient getApiClient(TwitterSession session) {
        return new TwitterApiClient(session);
    }

    public static SessionManager<TwitterSession> getSessionManager() {
        return SESSION_MANAGER;
    }

    public static void logOut() {
    }

    /**
     * This always fails on the main thread, whereas Twitter Kit would start authorization through
     * the Twitter app or the web.
     */
    public static void logIn(Activity activity, final Callback<TwitterSession> callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.failure(new TwitterException("Authorize failed: no Twitter app or consumer key")));
    }
}
