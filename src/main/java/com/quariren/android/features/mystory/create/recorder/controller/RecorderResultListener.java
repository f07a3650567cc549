/*
 * Receives a recording's outcome from RecorderEventRelay: camera params once known, an error
 * carrying the media type, or the saved video or image file.
 */
package com.quariren.android.features.mystory.create.recorder.controller;

import com.quariren.android.features.mystory.create.recorder.entities.StoryItemRecorderParams;
import com.quariren.android.features.mystory.create.recorder.exceptions.StoryItemRecorderException;

import java.io.File;

public interface RecorderResultListener {
    void onParamsReady(StoryItemRecorderParams params);

    void onError(StoryItemRecorderException exception);

    void onVideoSaved(File video);

    void onImageSaved(File photo);
}
