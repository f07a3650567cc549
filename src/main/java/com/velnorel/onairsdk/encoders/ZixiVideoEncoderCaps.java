package com.velnorel.onairsdk.encoders;

import android.media.MediaCodecInfo;
import android.util.Log;

import com.velnorel.onairsdk.events.ZixiLogEvents;

/**
 * One video encoder of the device for one mime type.
 */
public class ZixiVideoEncoderCaps {
    public final String name;
    public final String mime;
    public final boolean software;
    public final MediaCodecInfo.CodecCapabilities caps;

    private ZixiVideoEncoderCaps(String name, MediaCodecInfo.CodecCapabilities caps, String mime, boolean software) {
        this.name = name;
        this.caps = caps;
        this.mime = mime;
        this.software = software;
    }

    public static ZixiVideoEncoderCaps create(String name, MediaCodecInfo.CodecCapabilities caps, String mime,
                                              boolean software, ZixiLogEvents logger) {
        if (logger != null) {
            logger.logMessage(Log.DEBUG, "ZixiVideoEncoderCaps", name + " [" + mime + "]" + (software ? " software" : ""));
        }
        return new ZixiVideoEncoderCaps(name, caps, mime, software);
    }
}
