package com.quariren.android.fragment.recorder;

/**
 * CountdownFragment calls this before onShootingStart when the countdown finishes.
 */
public interface CountdownListener {

	/**
	 * Countdown for recording transition has ended.
	 */
	void onCountdownEnd();
}
