// Stand-in for Twitter Kit 2 identity.TwitterAuthClient: no authorization is ever started, so activity results are ignored.
package com.twitter.sdk.android.core.identity;

import android.content.Intent;

public class TwitterAuthClient {
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
