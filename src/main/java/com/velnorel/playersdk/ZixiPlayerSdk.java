/*
 * Entry point: each newPlayer call builds a separate ZixiPlayerImplV2 with the given listener and
 * handler.
 */
package com.velnorel.playersdk;

import android.os.Handler;

public class ZixiPlayerSdk {
    /**
     * The player's events are posted to eventHandler.
     */
    public static ZixiPlayer newPlayer(ZixiPlayerEvents events, Handler eventHandler) {
        return new ZixiPlayerImplV2(events, eventHandler);
    }
}
