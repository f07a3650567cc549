/*
 * Callbacks reporting camera connection, disconnection, preview start or end, and manual focus
 * outcome.
 */
package com.velnorel.onairsdk.camera;

public interface ZixiCameraEvents {
	
	void onConnectFailed();
	void onConnected(ZixiCamera cam);
	void onDisconnected(ZixiCamera cam);
	void onPreviewStarted(ZixiCamera cam, int facing);
	void onPreviewEnded(ZixiCamera cam);
	void onManualFocusResult(boolean success);
}
