/*
 * H.264 byte-stream helper that strips, in place, everything before the first SPS.
 */
package com.velnorel.playersdk.util;

import java.nio.ByteBuffer;

public final class NalUnitUtil {
    private NalUnitUtil() {
    }

    /**
     * Moves the data from the first H.264 SPS start code on to the front of the buffer and leaves
     * the position at the new length. Without an SPS the position stays 0.
     */
    public static void discardToSps(ByteBuffer data) {
        int length = data.limit();
        for (int i = 0; i + 3 < length; i++) {
            if (data.get(i) == 0 && data.get(i + 1) == 0 && data.get(i + 2) == 1 && (data.get(i + 3) & 0x1f) == 7) {
                // Includes a leading zero from a four-byte start code. For AA 00 00 00 01 67 42
                // (limit 7), the match is at index 2, start becomes 1, and the position ends at 6.
                int start = (i > 0 && data.get(i - 1) == 0) ? i - 1 : i;
                for (int j = start; j < length; j++) {
                    data.put(j - start, data.get(j));
                }
                data.position(length - start);
                return;
            }
        }
        data.position(0);
    }
}
