package com.velnorel.playersdk.core;

import android.os.Handler;

import com.velnorel.playersdk.ZixiLogEvents;

/**
 * Stands in for the Zixi native player core (API 21 and later): a link that accepts everything.
 */
public class ZixiClientV21 extends ZixiClient {
    public ZixiClientV21(ZixiClientEvents events, boolean autoReconnect, Handler handler, ZixiLogEvents log) {
        super(events, autoReconnect, handler, log);
    }
}
