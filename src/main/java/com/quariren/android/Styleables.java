/*
 * Gives the custom views' attribute arrays short names, each one pointing at the same array
 * R.styleable holds.
 */
package com.quariren.android;

/**
 * Attribute sets of the custom views, as aapt lists them in R.styleable.
 */
public final class Styleables {

    public static final class Attrs {
        public static final int[] StoryItemRecorderControlsLayout = R.styleable.StoryItemRecorderControlsLayout;
        public static final int[] ProgressButtonLayout = R.styleable.ProgressButtonLayout;
    }
}
