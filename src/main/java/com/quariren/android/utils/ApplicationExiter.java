/*
 * Contract for ending the application starting from a given activity.
 */
package com.quariren.android.utils;

import android.app.Activity;

public interface ApplicationExiter {
	void exitApplication(Activity activity);
}
