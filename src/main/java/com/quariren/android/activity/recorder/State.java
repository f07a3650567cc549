package com.quariren.android.activity.recorder;

/**
 * Possible states of Recorder (FSM)
 */
enum State
{
	/**
	 * Stored in bundles as Serializable. Enums serialize by name, so renaming a constant breaks
	 * restoring saved state.
	 */
	AFTER, BEFORE, DURING, IDLE, INVALID
}
