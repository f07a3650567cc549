/*
 * Adds nothing to StreamEventCallback; LiveEventDispatcher implements it.
 */
package com.quariren.android.engagement.live;

import com.quariren.android.socket_io.StreamEventCallback;

public interface LiveEventListener extends StreamEventCallback {

}
