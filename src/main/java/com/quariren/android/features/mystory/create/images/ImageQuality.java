/*
 * Target resolutions in pixels; ImageScaleTransformation uses getHeight as the size for an image's
 * shorter side.
 */
package com.quariren.android.features.mystory.create.images;

public enum ImageQuality {

    QUALITY_480P(480),
    QUALITY_720P(720),
    QUALITY_1080P(1080),
    QUALITY_2160P(2160);

    private final int height;


    ImageQuality(int height) {
        this.height = height;
    }

    public int getHeight() {
        return height;
    }
}
