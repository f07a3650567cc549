/*
 * Plain RTMP target: server URL, stream name and credentials.
 */
package com.velnorel.onairsdk.settings;

public class RtmpSettings {
    public String URL;
    public String streamName;
    public String username;
    public String password;
}
