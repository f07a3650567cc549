/*
 * Groups one instance of each settings category: protocol, server, RTMP, audio, video and
 * advanced, each created with its defaults.
 */
package com.velnorel.onairsdk.settings;

public class ZixiSettings {

    public ProtocolSettings protocol = new ProtocolSettings();
    public ServerSettings server = new ServerSettings();
    public RtmpSettings rtmp = new RtmpSettings();
    public AudioSettings audio = new AudioSettings();
    public VideoSettings video = new VideoSettings();
    public AdvancedSettings advanced = new AdvancedSettings();
}
