package com.quariren.android.engagement.live;

import com.quariren.sdk.model.StreamEntity;

/**
 * Steps through streams for a viewer. It is implemented over the live list and over an arbitrary
 * list.
 */
public interface StreamEntityFinder {

    /**
     * Returns the stream entity after the given one.
     */
    StreamEntity find(StreamEntity current);

    /**
     * Returns the stream entity before the given one.
     */
    StreamEntity lookup(StreamEntity current);
}
