/*
 * Single callback reporting whether a focus request succeeded.
 */
package com.velnorel.onairsdk.camera;

public interface ZixiCameraFocusResult {

    void onFocusResult(boolean success);
}
