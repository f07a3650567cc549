/*
 * Adds no methods; it is the same single callback as ShareMoreClickListener.
 */
package com.quariren.android.fragment.recorder;

public interface ShareEventsListener extends ShareMoreClickListener {
}
