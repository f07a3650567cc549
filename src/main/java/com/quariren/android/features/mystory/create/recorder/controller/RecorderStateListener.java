package com.quariren.android.features.mystory.create.recorder.controller;

import com.quariren.android.features.mystory.create.recorder.entities.StoryItemRecorderParams;

import java.io.File;

/**
 * Callback for the results of the recorder.
 */
public interface RecorderStateListener {
    /**
     * Called when the recorder has a result.
     *
     * @param mediaType type of the result
     * @param mediaFile created file or null if there is an error
     * @param exception exception causing the error or null if there wasn't one
     */
    void onRecordFinished(int mediaType, File mediaFile, Exception exception);

    /**
     * Called when the camera params are known.
     *
     * @param params params describing the camera preview
     */
    void onParamsReady(StoryItemRecorderParams params);
}
