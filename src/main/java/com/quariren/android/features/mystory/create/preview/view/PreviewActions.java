package com.quariren.android.features.mystory.create.preview.view;

/**
 * Actions sent from the preview's add, save and close buttons.
 */
public interface PreviewActions {
    /**
     * Add the recording to the story.
     */
    void publish();

    /**
     * Save file to the device.
     */
    void save();

    /**
     * Close the preview.
     */
    void close();
}
