/*
 * Source of a clock reading, queried with the timestamp of the frame being timed.
 */
package com.velnorel.playersdk.decodersv2;

public interface StreamClock {
    long now(long framePtsUs);
}
