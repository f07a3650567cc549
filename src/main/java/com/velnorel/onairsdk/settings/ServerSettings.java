/*
 * Plain fields of a Zixi target. The port defaults to 2088, latency to 1000, and bonding is off.
 */
package com.velnorel.onairsdk.settings;

/**
 * Zixi broadcaster target. rtmpFwd and fileSettings are optional and null by default.
 */
public class ServerSettings {
    public String hostName;
    public String userName;
    public String password;
    public String channelName;
    public int port = 2088;
    public int latency = 1000;
    public boolean bonding = false;
    public String[] nics;
    public RtmpForward rtmpFwd;
    public FileSettings fileSettings;

    /**
     * Optional RTMP address and stream name carried alongside the Zixi target.
     */
    public static class RtmpForward {
        public String URL;
        public String streamName;
    }

    public static class FileSettings {
        public boolean storeAndForward;
        public String localFileName;
        public String remoteLocation;
    }
}
