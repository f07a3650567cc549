/*
 * Stages of the preview screen; PreviewControls maps each one to a status text by ordinal.
 */
package com.quariren.android.features.mystory.create.preview.status;

public enum PreviewStatus {
    IDLE, POSTING, POSTED, SAVING, SAVED, ERROR
}
