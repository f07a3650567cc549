/*
 * Twitter callback with separate success and failure methods for two operations, user and follow,
 * whose results carry a Tweet.
 */
package com.quariren.android.social.listeners;

import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.models.Tweet;

public interface UserCallback extends TwitterCallback {

    void onUserSuccess(Result<Tweet> result);

    void onUserFailure(TwitterException exception);

    void onFollowSuccess(Result<Tweet> result);

    void onFollowFailure(TwitterException exception);
}
