package com.quariren.android.adapter;

/**
 * Marker interface.
 */
public interface AdapterMarker {
}
