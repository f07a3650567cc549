package com.velnorel.onairsdk.encoders;

import android.media.MediaCodecInfo;
import android.util.Log;

import com.velnorel.onairsdk.events.ZixiLogEvents;

/**
 * One audio encoder of the device for one mime type.
 */
public class ZixiAudioEncoderCaps {
    public final String mime;
    public final MediaCodecInfo.CodecCapabilities caps;

    private ZixiAudioEncoderCaps(MediaCodecInfo.CodecCapabilities caps, String mime) {
        this.caps = caps;
        this.mime = mime;
    }

    public static ZixiAudioEncoderCaps create(MediaCodecInfo.CodecCapabilities caps, String mime, ZixiLogEvents logger) {
        if (logger != null) {
            logger.logMessage(Log.DEBUG, "ZixiAudioEncoderCaps", "audio encoder [" + mime + "]");
        }
        return new ZixiAudioEncoderCaps(caps, mime);
    }
}
