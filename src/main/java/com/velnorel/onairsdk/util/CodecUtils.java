/*
 * Classifies an encoder by its name prefix. A null name counts as unsupported, so callers need no
 * null check.
 */
package com.velnorel.onairsdk.util;

public class CodecUtils {
    /**
     * Whether the encoder follows bitrate changes while running. The platform's software
     * encoders ("OMX.google.*", "c2.android.*") are taken not to.
     */
    public static boolean supportsEncoderFeedback(String encoderName) {
        return encoderName != null && !encoderName.startsWith("OMX.google.") && !encoderName.startsWith("c2.android.");
    }
}
