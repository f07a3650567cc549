/*
 * Implements every callback of the SDK's on-air status events interface with an empty body, so a
 * subclass can override just the events it cares about while all others are ignored.
 */
package com.quariren.android.recorder;

import com.velnorel.onairsdk.events.ZixiOnAirStatusEvents;

public class OnAirEventsAdapter implements ZixiOnAirStatusEvents {
    @Override
    public void zixiOnAirCaptureInfo(int i, int i1, float v) {

    }

    @Override
    public void zixiOnAirDidStart() {

    }

    @Override
    public void zixiOnAirVideoEncoderBitrateSet(int i, int i1) {

    }

    @Override
    public void zixiOnAirWillStart() {

    }

    @Override
    public void zixiOnAirConnectivityLost() {

    }

    @Override
    public void zixiOnAirSdkInitialized() {

    }

    @Override
    public void zixiOnAirStatistics(Object o) {

    }

    @Override
    public void zixiOnAirReconnected() {

    }

    /**
     * The finish and failure codes are dropped here; a subclass must override these to react to
     * them.
     */
    @Override
    public void zixiOnAirDidFinish(int i) {

    }

    @Override
    public void zixiOnAirFailedToStart(int i) {

    }

    @Override
    public void zixiFileTransferComplete(long l) {

    }

    @Override
    public void zixiOnAirFileFinalized(long l) {

    }
}
