/*
 * Plain advanced encoder options: H.264 level and profile, time code insertion (on by default) and
 * vertical orientation.
 */
package com.velnorel.onairsdk.settings;

public class AdvancedSettings {
    /**
     * Filled from the encoder's SPS when a session starts.
     */
    public int h264level;
    public int h264profile;
    public boolean timeCodeInsertion = true;
    public boolean verticalOrientation = false;
}
