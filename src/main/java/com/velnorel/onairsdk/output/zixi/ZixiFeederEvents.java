/*
 * Callbacks a feeder uses to report connection state, encoder bitrate requests, file finalization
 * and transfer, and a failed connect along with the settings it tried.
 */
package com.velnorel.onairsdk.output.zixi;

import com.velnorel.onairsdk.settings.ZixiSettings;

public interface ZixiFeederEvents {
    void onConnected();

    void onDisconnected();

    void onChangeEncoderBitrate(int bitrate);

    void onReconnecting();

    void onReconnected();

    void onFileFinalized();

    void onFileTransferComplete(long fileSize);

    void onFailedToConnect(ZixiSettings settings, int zixi_ret);
}
