/*
 * Holds which streaming protocol to use, Zixi by default.
 */
package com.velnorel.onairsdk.settings;

public class ProtocolSettings {
    /**
     * 0 is Zixi, 1 is RTMP.
     */
    public int protocolId = 0;
}
