package com.velnorel.playersdk.core;

import android.os.Handler;
import android.util.Log;

import com.velnorel.playersdk.ZixiLogEvents;

/**
 * Stands in for the Zixi native player core: a link that accepts everything. connect() succeeds
 * for any URL and user, no media ever arrives, and the statistics report an idle link.
 */
public abstract class ZixiClient {
    private static final String TAG = "ZixiClient";

    public static class ZixiClientStatistics {
        public long networkBitrate;
        public long unrecoveredPackets;
        public long droppedPackets;
        public long jitter;
        public long rtt;
    }

    private final ZixiLogEvents log;
    private volatile boolean connected;

    /**
     * Only the log is kept; the events, autoReconnect and handler arguments are ignored, so the
     * events object is never called back.
     */
    protected ZixiClient(ZixiClientEvents events, boolean autoReconnect, Handler handler, ZixiLogEvents log) {
        this.log = log;
    }

    public static String getVersion() {
        return "0.0.0.0";
    }

    private void logMessage(String message) {
        if (log != null) {
            log.logMessage(Log.INFO, TAG, message);
        }
    }

    /**
     * @return 0 when connected
     */
    public int connect(String url, String username, String password, String decKey, int latency) {
        logMessage("connect " + url + " latency " + latency);
        connected = true;
        return 0;
    }

    public void disconnect() {
        logMessage("disconnect");
        connected = false;
    }

    public boolean connected() {
        return connected;
    }

    public boolean reconnect() {
        logMessage("reconnect");
        connected = true;
        return true;
    }

    public void setAutoReconnect(boolean autoReconnect) {
        // The flag is neither stored nor acted on.
        logMessage("setAutoReconnect " + autoReconnect);
    }

    /**
     * -1 selects the bitrate automatically.
     */
    public void setStreamBitrate(int bitrate) {
        logMessage("setStreamBitrate " + bitrate);
    }

    /**
     * Null while not connected.
     */
    public ZixiClientStatistics getNetworkStatistics() {
        return connected ? new ZixiClientStatistics() : null;
    }
}
