/*
 * Holds one stream's quality, latency, server credentials, channel and screen orientation, and
 * turns them into the streaming SDK's settings object and a camera rotation in degrees. Each
 * quality preset carries a label, a string key for lookup, a frame-size preset and a default
 * bitrate. A measured bitrate takes precedence when the quality helper reports one.
 */
package com.quariren.android.activity.recorder;

import android.content.pm.ActivityInfo;
import android.support.annotation.StringRes;

import com.quariren.android.R;
import com.quariren.android.recorder.VideoQualityHelper;

public class StreamSettings {

    private Quality quality;
    private Latency latency;
    private String hostName;
    private String userName;
    private String password;
    private String channelName;
    private int rotation;

    /**
     * Parameters come in a different order from the fields: user name and password come before
     * host name, so positional calls must follow this signature.
     */
    StreamSettings(Quality quality, Latency latency, String userName, String password, String hostName, String channelName, int rotation) {
        this.quality = quality;
        this.latency = latency;
        this.hostName = hostName;
        this.rotation = rotation;
        this.userName = userName;
        this.password = password;
        this.channelName = channelName;
    }

    /**
     * converts current {@link StreamSettings stream settings} from
     * it's UI defined instance to it's {@link com.velnorel.onairsdk.settings.ZixiSettings zixi settings} representation.
     */
    public com.velnorel.onairsdk.settings.ZixiSettings toZixiSettings() {
        // Without a quality there is nothing to encode, so null is returned instead of a partly
        // filled object.
        if (quality == null) return null;
        com.velnorel.onairsdk.settings.ZixiSettings settings = new com.velnorel.onairsdk.settings.ZixiSettings();
        // protocol
        settings.protocol.protocolId = 0;
        // server
        settings.server.hostName = hostName;
        settings.server.bonding = false;
        settings.server.rtmpFwd = null;
        settings.server.userName = userName;
        settings.server.password = password;
        settings.server.channelName = channelName;
        // video
        settings.video.encoderType = 0;
        settings.video.adaptive = true;
        // The frame-size preset and bitrate come from the quality. The bitrate may be a measured
        // value rather than the preset default.
        settings.video.frameSizePreset = quality.getFrameSizePreset();
        settings.video.bitrate = quality.getBitrate();
        // latency
        switch (latency) {
            case LOW: {
                settings.server.latency = 500;
                break;
            }
            case NORMAL: {
                settings.server.latency = 2000;
                break;
            }
        }
        switch (rotation) {
            // The empty landscape case falls through into reverse landscape, and portrait likewise
            // falls into reverse portrait. As a result, both landscape forms give horizontal
            // output and both portrait forms give vertical output. Any other orientation value
            // leaves the flag as the settings object set it.
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE: {
            }
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE: {
                settings.advanced.verticalOrientation = false;
                break;
            }
            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT: {
            }
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT: {
                settings.advanced.verticalOrientation = true;
                break;
            }
        }
        return settings;
    }

    /**
     * Maps orientation and camera facing to degrees. Portrait gives 90 for the front camera and
     * 270 otherwise, and reverse portrait swaps these to 270 and 90. Reverse landscape gives 180
     * for either camera, and landscape or any other value gives 0.
     */
    public int getRotationDegrees(final boolean front) {
        switch (rotation) {
            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT: {
                if (front) return 90;
                return 270;
            }
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT: {
                if (front) {
                    return 270;
                }
                return 90;
            }
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE: {
                return 180;
            }
            default: {
                return 0;
            }
        }
    }

    public enum Latency {
        LOW,
        NORMAL
    }

    public enum Quality {
        /**
         * Each preset lists its label resource, the string key that fromKey matches, the
         * frame-size preset passed to the SDK, and the default bitrate used when no measurement
         * exists. Keys run from 0 to 5 in declaration order.
         */
        LOW(R.string.section_performance_low_title, "0", 0x21, 1_000_000),
        MEDIUM(R.string.section_performance_medium_title, "1", 0x23, 1_700_000),
        HIGH(R.string.section_performance_high_title, "2", 0x25, 2_500_000),
        HIGH60(R.string.section_performance_high60_title, "3", 0x45, 5_000_000),
        FULLHD(R.string.section_performance_fhd_title, "4", 0x26, 3_000_000),
        FULLHD60(R.string.section_performance_fhd60_title, "5", 0x46, 6_000_000);

        @StringRes
        private final int labelRes;
        private final String key;
        private final int frameSizePreset;
        private final int bitrate;

        Quality(@StringRes int labelRes, String key, int frameSizePreset, int bitrate) {
            this.labelRes = labelRes;
            this.key = key;
            this.frameSizePreset = frameSizePreset;
            this.bitrate = bitrate;
        }

        /**
         * Linear search by key: a key of 4 returns FULLHD, while an unmatched key such as 9 falls
         * back to MEDIUM.
         */
        public static Quality fromKey(String key) {
            Quality[] values = values();
            for (Quality value : values) {
                if (key.equals(value.key)) {
                    return value;
                }
            }
            return MEDIUM;
        }

        public int getFrameSizePreset() {
            return frameSizePreset;
        }

        public String getKey() {
            return key;
        }

        public int getLabelRes() {
            return labelRes;
        }

        // Prefers a measured bitrate, falls back to the preset default.
        public int getBitrate() {
            final int measuredBitrate = getMeasuredBitrate();
            // For MEDIUM with a helper result of 0, this returns 1_700_000. A positive measurement
            // such as 1_200_000 would be returned instead, whatever the preset.
            return measuredBitrate > 0 ? measuredBitrate : getDefaultBitrate();
        }

        private int getDefaultBitrate() {
            return bitrate;
        }

        private int getMeasuredBitrate() {
            return VideoQualityHelper.getBitrateFor(this);
        }
    }
}
