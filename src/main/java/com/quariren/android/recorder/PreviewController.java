/*
 * The operations that gesture handling needs on the camera preview: querying streaming and preview
 * state, switching camera, zooming, focusing and reporting taps.
 */
package com.quariren.android.recorder;

import android.view.SurfaceView;

public interface PreviewController {
    boolean isStreaming();
    SurfaceView getSurfaceView();
    void switchCamera();
    void setZoom(float zoom);
    void focusAt(float x, float y);
    boolean isPreviewActive();
    void onPreviewTap();
}
