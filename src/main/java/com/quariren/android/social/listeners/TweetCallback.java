package com.quariren.android.social.listeners;

import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.i;
import com.twitter.sdk.android.core.models.h;

/**
 * Success and failure arrive through separate methods, so implementations handle both.
 */
public interface TweetCallback extends TwitterCallback {
    void onSuccess(i<h> result);

    void onFailure(TwitterException exception);
}
