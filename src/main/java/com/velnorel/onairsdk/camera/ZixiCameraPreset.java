/*
 * Holds one capture preset: the requested size, frame rate and id, plus optional capabilities for
 * the back and front cameras. Source dimensions are looked up by camera index and fall back to
 * 1280x720 when no matching capability is set. Only the copying constructor fills name and derives
 * the supported flag; the other two leave supported false.
 */
package com.velnorel.onairsdk.camera;

/**
 * Holds camera's presets - image size and frame rate
 * 
 */
public class ZixiCameraPreset {

    public static class CameraInternal {
        public final int  width;
        public final int  height;
        public final int  fps_high;
        public final int  fps_low;
        public final boolean high_fps_mode;

        /**
         * The third argument becomes fps_low and the fourth fps_high, so new CameraInternal(1280,
         * 720, 15, 30, false) gives fps_low 15 and fps_high 30.
         */
        public CameraInternal(int w, int h, int fps1, int fps2, boolean mode) {
            width  = w;
            height = h;
            fps_high = fps2;
            fps_low  = fps1;
            high_fps_mode = mode;
        }
    }

    public int    width;
    public int    height;
    public int    fps;
    public int    id;
    public String name;
    public CameraInternal backCameraInfo;
    public CameraInternal frontCameraInfo;
    public final boolean supported;

    /**
     * Index 0 reads the back camera and 1 the front camera; any other index, or a null capability,
     * returns 1280 (sourceHeight returns 720 in the same cases).
     */
    public int sourceWidth(int camera) {
        if (camera == 0 && backCameraInfo != null) {
            return backCameraInfo.width;
        } else if (camera == 1 && frontCameraInfo != null) {
            return frontCameraInfo.width;
        }
        return 1280;
    }
    public int sourceHeight(int camera) {
        if (camera == 0 && backCameraInfo != null) {
            return backCameraInfo.height;
        } else if (camera == 1 && frontCameraInfo != null) {
            return frontCameraInfo.height;
        }
        return 720;
    }

    /**
     * Computed from the current public fields, so it can differ from the final supported field if
     * either capability is reassigned after construction.
     */
    public boolean supported() {
        return backCameraInfo != null || frontCameraInfo != null;
    }

    public ZixiCameraPreset (ZixiCameraPreset base, CameraInternal cameraback, CameraInternal camerafront) {
        id     = base.id;
        width  = base.width;
        height = base.height;
        fps    = base.fps;

        // For width 1920, height 1080 and fps 30 this gives "[1920x1080]@30", the same text
        // toString builds.
        name = String.format("[%dx%d]@%d", width, height, fps);

        backCameraInfo = cameraback;
        frontCameraInfo = camerafront;

        supported = (backCameraInfo != null || frontCameraInfo != null);
    }

    /**
     * Constructor takes camera width, height and requested FPS
     *
     * @param id           ID
     * @param width        Image width
     * @param height       Image height
     * @param fps          Requested frame rate
     */
    public ZixiCameraPreset(int id, int width, int height, int fps) {
        this.id     = id;
        this.width  = width;
        this.height = height;
        this.fps    = fps;
        supported   = false;
    }

    /**
     * Constructor takes aspect ratio (width, height)
     *
     * @param width        Image width
     * @param height       Image height
     */
    public ZixiCameraPreset(int width, int height) {
        // id and fps keep their default 0 and name stays null, so toString on new
        // ZixiCameraPreset(16, 9) gives "[16x9]@0".
        this.width  = width;
        this.height = height;
        supported   = false;
    }
    /**
     * Convert preset to string form
     */
    @Override
    public String toString() {
        return ("[" + width + "x" + height + "]@" + fps);
    }
}
