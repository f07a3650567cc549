/*
 * Adds no methods, so implementers only need onShareMoreBtClick.
 */
package com.quariren.android.fragment.recorder;

public interface ShareMoreEventsListener extends ShareEventsListener {
}
