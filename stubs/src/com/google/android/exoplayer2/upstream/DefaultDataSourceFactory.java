// Stand-in for ExoPlayer 2.8 upstream.DefaultDataSourceFactory: the context and user agent media is read with.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public final class DefaultDataSourceFactory {
    private final Context context;
    private final String userAgent;

    /**
     * Listener ignored; context() and userAgent() exist only in this stub.
     */
    public DefaultDataSourceFactory(Context context, String userAgent, DefaultBandwidthMeter listener) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.userAgent = userAgent;
    }

    public Context context() {
        return context;
    }

    public String userAgent() {
        return userAgent;
    }
}
