/*
 * Builds, once per process, a map from lower-cased mime type to decoder name by walking
 * MediaCodecList; later calls to initialize return at once. Software decoders are gathered in a
 * separate map and merged only for mimes that no hardware decoder claimed. Lookups turn a Zixi
 * codec id into a mime through AndroidDecoderV2. Until initialize has run, every lookup returns
 * null.
 */
package com.velnorel.playersdk.decodersv2;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

import java.util.HashMap;
import java.util.Map;

/**
 * The device's decoder for each mime type: the first hardware decoder, else the first software
 * one ("OMX.google.*", "c2.android.*").
 */
@SuppressWarnings("deprecation")
public class DecodersList {
    private static final Map<String, String> DECODERS = new HashMap<>();

    public static synchronized void initialize() {
        if (!DECODERS.isEmpty()) {
            return;
        }
        Map<String, String> software = new HashMap<>();
        for (int i = 0; i < MediaCodecList.getCodecCount(); i++) {
            MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
            if (info.isEncoder()) {
                continue;
            }
            String name = info.getName();
            boolean isSoftware = name.startsWith("OMX.google.") || name.startsWith("c2.android.");
            for (String type : info.getSupportedTypes()) {
                String mime = type.toLowerCase();
                Map<String, String> target = isSoftware ? software : DECODERS;
                // Keeps the first decoder listed for each mime; later decoders for the same mime
                // are skipped.
                if (!target.containsKey(mime)) {
                    target.put(mime, name);
                }
            }
        }
        for (Map.Entry<String, String> entry : software.entrySet()) {
            if (!DECODERS.containsKey(entry.getKey())) {
                DECODERS.put(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * Synchronized with initialize, so a lookup never sees the map half built.
     */
    private static synchronized String decoderFor(String mime) {
        return mime != null ? DECODERS.get(mime) : null;
    }

    /**
     * Null when the codec is unknown or the device has no decoder for it.
     */
    public static String videoDecoder(int zixiCodecId) {
        return decoderFor(AndroidDecoderV2.videoMimeFromCodecId(zixiCodecId));
    }

    public static String audioDecoder(int zixiCodecId) {
        return decoderFor(AndroidDecoderV2.audioMimeFromCodecId(zixiCodecId));
    }
}
