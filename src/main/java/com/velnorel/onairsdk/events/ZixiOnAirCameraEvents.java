package com.velnorel.onairsdk.events;

import com.velnorel.onairsdk.camera.ZixiCamera;

public interface ZixiOnAirCameraEvents {
    void onConnectedToCamera(ZixiCamera camera);

    void onDisconnectedFromCamera(ZixiCamera camera);

    void onManualFocusEnded(boolean result);
}
