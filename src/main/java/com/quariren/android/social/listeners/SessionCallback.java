/*
 * Twitter callback for a login: a TwitterSession on success, or cancellation.
 */
package com.quariren.android.social.listeners;

import com.twitter.sdk.android.core.TwitterSession;

public interface SessionCallback extends TwitterCallback {
    void onCancel();

    void onResult(TwitterSession result);
}
