/*
 * Twitter callback that reports a Media result on success or a TwitterException on failure.
 */
package com.quariren.android.social.listeners;

import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.models.Media;

public interface TweetCallback extends TwitterCallback {
    void onSuccess(Result<Media> result);

    void onFailure(TwitterException exception);
}
