/*
 * Declares a single startStreaming call for any object that can start a stream.
 */
package com.quariren.android.activity.recorder;

public interface StreamStarter {

    void startStreaming();
}
