package com.quariren.android.social.listeners;

import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.i;
import com.twitter.sdk.android.core.models.l;

/**
 * Lookup and follow outcomes use separate success and failure pairs, so each request kind is told
 * apart.
 */
public interface UserCallback extends TwitterCallback {

    void onUserSuccess(i<l> result);

    void onUserFailure(TwitterException exception);

    void onFollowSuccess(i<l> result);

    void onFollowFailure(TwitterException exception);
}
