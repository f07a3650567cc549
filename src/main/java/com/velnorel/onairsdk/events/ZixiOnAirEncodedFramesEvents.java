package com.velnorel.onairsdk.events;

/**
 * Encoded frames listener; the SDK only keeps a reference to it.
 */
public interface ZixiOnAirEncodedFramesEvents {
}
