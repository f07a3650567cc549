// Stand-in for CameraView 1.x CameraException: a camera failure reported to CameraListener.onCameraError.
package com.otaliastudios.cameraview;

public class CameraException extends RuntimeException {
    CameraException(Throwable cause) {
        super(cause);
    }
}
