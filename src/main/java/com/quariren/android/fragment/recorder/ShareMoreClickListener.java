/*
 * Single no-argument callback for a share-more button click.
 */
package com.quariren.android.fragment.recorder;

public interface ShareMoreClickListener {
	void onShareMoreBtClick();
}
