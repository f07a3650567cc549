// Stand-in for Twitter Kit 2 models.Tweet: a status and its id.
package com.twitter.sdk.android.core.models;

public class Tweet {
    public final long id;

    public Tweet(long id) {
        this.id = id;
    }
}
