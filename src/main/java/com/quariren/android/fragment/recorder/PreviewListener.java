/*
 * Declares one no-argument callback for when a preview is ready.
 */
package com.quariren.android.fragment.recorder;

public interface PreviewListener {

    void onPreviewReady();
}
