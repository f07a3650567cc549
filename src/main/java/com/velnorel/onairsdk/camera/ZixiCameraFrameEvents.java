package com.velnorel.onairsdk.camera;

/**
 * Listener interface for raw video frames provided by the camera.
 */
public interface ZixiCameraFrameEvents {

	/**
	 * @param raw - byte array of camera frame
	 * @param w - frame width
	 * @param h - frame height
	 */
	void onRawFrame(byte[] raw, int w, int h);
}
