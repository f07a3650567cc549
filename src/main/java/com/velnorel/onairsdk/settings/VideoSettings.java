/*
 * Builds a fixed table of 80 camera presets, one for each pairing of five frame rates with sixteen
 * frame sizes, and holds per-stream video options such as encoder type, preset, GOP, bitrate and
 * adaptive mode. generateDataClassificationMatrix maps each template preset onto the device
 * cameras' reported sizes and frame-rate ranges, stores the result as the runtime preset table,
 * and records whether an HEVC encoder exists. Until it runs, PRESETS(int) serves the static
 * templates and getSupportedPresets and supportedEncoders return null. Encoder level and profile
 * limits are static state set separately through setEncoderInfo or setNoEncoderInfo.
 */
package com.velnorel.onairsdk.settings;

import android.os.Build;

import com.velnorel.onairsdk.camera.ZixiCameraCaps;
import com.velnorel.onairsdk.camera.ZixiCameraPreset;
import com.velnorel.onairsdk.encoders.ZixiAudioEncoderCaps;
import com.velnorel.onairsdk.encoders.ZixiVideoEncoderCaps;
import com.velnorel.onairsdk.events.ZixiLogEvents;

/**
 * Video Streaming Settings class
 */
public class VideoSettings {


    /**
     * Largest gap allowed between a camera size's width/height ratio and the preset's ratio for
     * the two to count as the same shape; 848x480 (1.767) and 1280x720 (1.778) differ by about
     * 0.011, so they match.
     */
    private static final float EPSILON_ASPECT_RATIO = 0.1f;
    private static boolean HAVE_ENCODER_DATA;
    private static boolean HAVE_MAIN;
    public static int MAX_LEVEL_BASE;
    public static int MAX_LEVEL_MAIN;
    public static int MAX_PROFILE_BASE;
    public static int MAX_PROFILE_MAIN;
    /**
     * Null until generateDataClassificationMatrix runs; after that it always lists
     * VIDEO_ENCODER_H264 first.
     */
    private static int[] SUPPORTED_ENCODERS;

    /**
     * Marker annotation placed on encoderType; it declares no members, so it does not limit the
     * values the field can take.
     */
    public @interface VIDEO_ENCODER_TYPE
    {
    }

    /**
     * The H264 Video Codec
     */
    public static final int VIDEO_ENCODER_H264 = 0;

    /**
     * The HEVC Video Codec
     */
    public static final int VIDEO_ENCODER_HEVC = 1;

    /**
     * Unknown video Codec
     */
    public static final int VIDEO_ENCODER_NONE = -1;

    public static final int[][] PRESETS_TO_RESOLUTION = {{320,240},
                                                         {480,360},   // 360p
                                                         {640,360},   // 640x360
                                                         {640,480},   // VGA
                                                         {848, 480},  // WL - 480
                                                         {1280, 720}, // 720p - HD
                                                         {1920, 1080},// 1080p - FULL HD
                                                         {960, 720},
                                                         {1440, 1080},
                                                         {432, 240},
                                                         {240, 240},
                                                         {360, 360},
                                                         {480, 480},
                                                         {720, 720},
                                                         {1080, 1080}};

    /**
     * Outer loop of the static block, so a frame rate's position here gives the high hex digit of
     * a preset id: 15 is 0x0_, 60 is 0x4_.
     */
    private static final int[] FPS_TEMPLATES = {15, 25, 30, 50, 60};

    /**
     * Sixteen frame sizes whose positions give the low hex digit of a preset id and the index
     * accepted by qualityById.
     */
    private static final ZixiCameraPreset[] RESOLUTION_TEMPLATES = {new ZixiCameraPreset(320, 240),
                                                   new ZixiCameraPreset(480, 360),
                                                   new ZixiCameraPreset(640, 360),
                                                   new ZixiCameraPreset(640, 480),
                                                   new ZixiCameraPreset(848, 480),
                                                   new ZixiCameraPreset(1280, 720),
                                                   new ZixiCameraPreset(1920, 1080),
                                                   new ZixiCameraPreset(960, 720),
                                                   new ZixiCameraPreset(1440, 1080),
                                                           new ZixiCameraPreset(432, 240),
                                                           new ZixiCameraPreset(240, 240),
                                                           new ZixiCameraPreset(360, 360),
                                                           new ZixiCameraPreset(480, 480),
                                                           new ZixiCameraPreset(640, 640),
                                                           new ZixiCameraPreset(720, 720),
                                                           new ZixiCameraPreset(1080, 1080)};

    /**
     * 5 frame rates times 16 sizes gives 80 slots.
     */
    private final static ZixiCameraPreset[] PRESETS = new ZixiCameraPreset[FPS_TEMPLATES.length * RESOLUTION_TEMPLATES.length];

    static {
        // One preset per fps template and resolution template, indexed in that order
        int idx = 0;
        for (int fps_val : FPS_TEMPLATES) {
            for ( ZixiCameraPreset template : RESOLUTION_TEMPLATES)
            {
                // The running index doubles as the preset id, so an id always equals its array
                // position; 25 fps (position 1) with 640x480 (position 3) lands at 1*16+3 = 19 =
                // 0x13.
                PRESETS[idx] = new ZixiCameraPreset(idx, template.width, template.height, fps_val);
                idx++;
            }
        }
        // Assigning here is legal even though the fields are declared further down, since static
        // initializers run in textual order and the later declarations carry no initializers that
        // would overwrite these values; the count is 80.
        PRESETS_COUNT = PRESETS.length;
        RUNTIME_PRESETS = null;
    }

    /*
     * Returns the runtime preset if generated, otherwise the static template preset
     */
    public final static ZixiCameraPreset PRESETS(int index)
    {
        // Runtime presets replace the templates once generateDataClassificationMatrix has filled
        // them, keeping the same 80 positions; an index outside 0..79 throws
        // ArrayIndexOutOfBoundsException in either case.
        if ( RUNTIME_PRESETS != null )
            return RUNTIME_PRESETS[index];
        else
            return PRESETS[index];
    }

    public static int PRESETS_COUNT;
    private static ZixiCameraPreset[] RUNTIME_PRESETS;

    public static void setNoEncoderInfo()
    {
        // Leaves the MAX_LEVEL and MAX_PROFILE values as they were; only the flag changes.
        HAVE_ENCODER_DATA = false;
    }

    public static int[] supportedEncoders()
    {
        // Returns the stored array itself, so a caller that changes it changes what later callers
        // see; null before generateDataClassificationMatrix.
        return SUPPORTED_ENCODERS;
    }

    /**
     * Set encoder level and profile information for main and base
     * @param level_main main level
     * @param profile_main main profile
     * @param level_base base level
     * @param profile_base base profile
     */
    public static void setEncoderInfo(int level_main, int profile_main, int level_base, int profile_base )
    {
        MAX_LEVEL_BASE = level_base;
        MAX_PROFILE_BASE = profile_base;
        // -1 marks an absent value, so main counts as present only when both its level and profile
        // are given.
        HAVE_MAIN = (level_main != -1) && (profile_main != -1);
        MAX_LEVEL_MAIN = level_main;
        MAX_PROFILE_MAIN = profile_main;
        HAVE_ENCODER_DATA = true;
    }

    /**
     * Preset ids encode frame rate in the high hex digit (0x0 to 0x4 for 15, 25, 30, 50, 60) and
     * frame size in the low digit, matching the order the static block fills PRESETS; 0x25 is 30
     * fps at 1280x720.
     */
    public static final int ZixiFrameSizePreset320x240x15 = 0x00;
    public static final int ZixiFrameSizePreset480x360x15 = 0x01;
    public static final int ZixiFrameSizePreset640x360x15 = 0x02;
    public static final int ZixiFrameSizePreset640x480x15 = 0x03;  // VGA
    public static final int ZixiFrameSizePreset848x480x15 = 0x04;
    public static final int ZixiFrameSizePreset1280x720x15 = 0x05;
    public static final int ZixiFrameSizePreset1920x1080x15 = 0x06;
    public static final int ZixiFrameSizePreset960x720x15 = 0x07;
    public static final int ZixiFrameSizePreset1440x1080x15 = 0x08;
    public static final int ZixiFrameSizePreset432x240x15 = 0x09;
    public static final int ZixiFrameSizePreset240x240x15 = 0x0a;
    public static final int ZixiFrameSizePreset360x360x15 = 0x0b;
    public static final int ZixiFrameSizePreset480x480x15 = 0x0c;
    public static final int ZixiFrameSizePreset640x640x15 = 0x0d;
    public static final int ZixiFrameSizePreset720x720x15 = 0x0e;
    public static final int ZixiFrameSizePreset1080x1080x15 = 0x0f;

    public static final int ZixiFrameSizePreset320x240x25 = 0x10;
    public static final int ZixiFrameSizePreset480x360x25 = 0x11;
    public static final int ZixiFrameSizePreset640x360x25 = 0x12;
    public static final int ZixiFrameSizePreset640x480x25 = 0x13;  // VGA
    public static final int ZixiFrameSizePreset848x480x25 = 0x14;
    public static final int ZixiFrameSizePreset1280x720x25 = 0x15;
    public static final int ZixiFrameSizePreset1920x1080x25 = 0x16;
    public static final int ZixiFrameSizePreset960x720x25 = 0x17;
    public static final int ZixiFrameSizePreset1440x1080x25 = 0x18;
    public static final int ZixiFrameSizePreset432x240x25 = 0x19;
    public static final int ZixiFrameSizePreset240x240x25 = 0x1a;
    public static final int ZixiFrameSizePreset360x360x25 = 0x1b;
    public static final int ZixiFrameSizePreset480x480x25 = 0x1c;
    public static final int ZixiFrameSizePreset640x640x25 = 0x1d;
    public static final int ZixiFrameSizePreset720x720x25 = 0x1e;
    public static final int ZixiFrameSizePreset1080x1080x25 = 0x1f;

    public static final int ZixiFrameSizePreset320x240x30 = 0x20;
    public static final int ZixiFrameSizePreset480x360x30 = 0x21;
    public static final int ZixiFrameSizePreset640x360x30 = 0x22;
    public static final int ZixiFrameSizePreset640x480x30 = 0x23;  // VGA
    public static final int ZixiFrameSizePreset848x480x30 = 0x24;
    public static final int ZixiFrameSizePreset1280x720x30 = 0x25;
    public static final int ZixiFrameSizePreset1920x1080x30 = 0x26;
    public static final int ZixiFrameSizePreset960x720x30 = 0x27;
    public static final int ZixiFrameSizePreset1440x1080x30 = 0x28;
    public static final int ZixiFrameSizePreset432x240x30 = 0x29;
    public static final int ZixiFrameSizePreset240x240x30 = 0x2a;
    public static final int ZixiFrameSizePreset360x360x30 = 0x2b;
    public static final int ZixiFrameSizePreset480x480x30 = 0x2c;
    public static final int ZixiFrameSizePreset640x640x30 = 0x2d;
    public static final int ZixiFrameSizePreset720x720x30 = 0x2e;
    public static final int ZixiFrameSizePreset1080x1080x30 = 0x2f;

    public static final int ZixiFrameSizePreset320x240x50 = 0x30;
    public static final int ZixiFrameSizePreset480x360x50 = 0x31;
    public static final int ZixiFrameSizePreset640x360x50 = 0x32;
    public static final int ZixiFrameSizePreset640x480x50 = 0x33;  // VGA
    public static final int ZixiFrameSizePreset848x480x50 = 0x34;
    public static final int ZixiFrameSizePreset1280x720x50 = 0x35;
    public static final int ZixiFrameSizePreset1920x1080x50 = 0x36;
    public static final int ZixiFrameSizePreset960x720x50 = 0x37;
    public static final int ZixiFrameSizePreset1440x1080x50 = 0x38;
    public static final int ZixiFrameSizePreset432x240x50 = 0x39;
    public static final int ZixiFrameSizePreset240x240x50 = 0x3a;
    public static final int ZixiFrameSizePreset360x360x50 = 0x3b;
    public static final int ZixiFrameSizePreset480x480x50 = 0x3c;
    public static final int ZixiFrameSizePreset640x640x50 = 0x3d;
    public static final int ZixiFrameSizePreset720x720x50 = 0x3e;
    public static final int ZixiFrameSizePreset1080x1080x50 = 0x3f;

    public static final int ZixiFrameSizePreset320x240x60 = 0x40;
    public static final int ZixiFrameSizePreset480x360x60 = 0x41;
    public static final int ZixiFrameSizePreset640x360x60 = 0x42;
    public static final int ZixiFrameSizePreset640x480x60 = 0x43;  // VGA
    public static final int ZixiFrameSizePreset848x480x60 = 0x44;
    public static final int ZixiFrameSizePreset1280x720x60 = 0x45;
    public static final int ZixiFrameSizePreset1920x1080x60 = 0x46;
    public static final int ZixiFrameSizePreset960x720x60 = 0x47;
    public static final int ZixiFrameSizePreset1440x1080x60 = 0x48;
    public static final int ZixiFrameSizePreset432x240x60 = 0x49;
    public static final int ZixiFrameSizePreset240x240x60 = 0x4a;
    public static final int ZixiFrameSizePreset360x360x60 = 0x4b;
    public static final int ZixiFrameSizePreset480x480x60 = 0x4c;
    public static final int ZixiFrameSizePreset640x640x60 = 0x4d;
    public static final int ZixiFrameSizePreset720x720x60 = 0x4e;
    public static final int ZixiFrameSizePreset1080x1080x60 = 0x4f;


    /**
     * The stream's encoder type. Default is {@link #VIDEO_ENCODER_NONE}
     *
     * @see #VIDEO_ENCODER_H264
     * @see #VIDEO_ENCODER_HEVC
     * @see #VIDEO_ENCODER_NONE
     */
    @VIDEO_ENCODER_TYPE
    public int encoderType = VIDEO_ENCODER_NONE;

    /**
     * Output frame size preset, one of the ZixiFrameSizePreset constants
     */
    public int frameSizePreset = VideoSettings.ZixiFrameSizePreset1280x720x15;

    /**
     * Group of Picture setting
     */
    public int gop = 2;

    /**
     * Stream bitrate
     */
    public int bitrate = 3000000;

    /**
     * Insert Time-Code to stream
     */
    public boolean timecodeInsertion = true;

    /**
     * Control video bitrate, when network fluctuates.
     */
    public boolean adaptive = true;

    /**
     * Maps a frame-rate position 0..4 to 15, 25, 30, 50 or 60 fps, and any other id to -1; for
     * example, id 2 gives 30.
     */
    static public int fpsById(int id) {

        if (FPS_TEMPLATES != null && FPS_TEMPLATES.length > id && id >= 0) {
            return FPS_TEMPLATES[id];
        }
        return -1;
    }

    /*
     * Returns the resolution template for the given "quality" index.
     */
    public static ZixiCameraPreset qualityById(int qualityIndex)
    {
        // Index 0..15 picks a size in RESOLUTION_TEMPLATES order; values outside that range throw
        // rather than returning null.
        ZixiCameraPreset temp = RESOLUTION_TEMPLATES[qualityIndex];
        return temp;
    }

    public static ZixiCameraPreset[] getSupportedPresets() {
        return RUNTIME_PRESETS;
    }

    /**
     * Fallback for cameras whose normal frame-rate ranges give no exact match; used only on API
     * level 24 and up with high-speed data present, otherwise null.
     */
    private static ZixiCameraPreset.CameraInternal getInternalPresetHighFpsInfo(final ZixiCameraPreset preset, ZixiCameraCaps cInfo, ZixiLogEvents loggingPreset) {
        final int myFPS = preset.fps;
        int selectHighFps = -1;
        // Each high-speed row is read as [fps low, fps high, width, height]; width and height come
        // from the chosen row, not from the preset.
        if (cInfo.highSpeedResolutions != null && Build.VERSION.SDK_INT >= 24) {
            int indx = 0;
            for (int[] data : cInfo.highSpeedResolutions) {
                // Accepts rows whose upper rate is a whole multiple of the target, so a 60 fps
                // preset accepts 120 and 240 but not 200.
                int matching_fps = data[1] % myFPS;
                if (matching_fps == 0) {
                    if (selectHighFps == -1) // not initialized
                        selectHighFps = indx;
                    else {
                        // A later candidate replaces the current one only when both of its rate
                        // bounds are at least as high, so with {120,120} then {240,240} the second
                        // wins.
                        if (data[0] >= cInfo.highSpeedResolutions[selectHighFps][0] && data[1] >= cInfo.highSpeedResolutions[selectHighFps][1])
                            selectHighFps = indx;
                    }
                }
                indx++;
            }
            if (selectHighFps != -1) {
                loggingPreset.logMessage(2, "generatePresets (high fps)",
                        preset.toString() + " mapped -> " + "[" + cInfo.highSpeedResolutions[selectHighFps][2] + " x " + cInfo.highSpeedResolutions[selectHighFps][3] + "]" + "@" + cInfo.highSpeedResolutions[selectHighFps][0]);
                return new ZixiCameraPreset.CameraInternal(
                        cInfo.highSpeedResolutions[selectHighFps][2],
                        cInfo.highSpeedResolutions[selectHighFps][3],
                        cInfo.highSpeedResolutions[selectHighFps][0],
                        cInfo.highSpeedResolutions[selectHighFps][1],
                        true);
            }
        }
        return null;
    }

    private static int matchResolutionByAspectRatio( ZixiCameraPreset preset, final int[][] colSizes)
    {
        // Float division so 640/480 gives about 1.333 rather than integer 1.
        final float myAspect = (float) preset.width / preset.height;
        int selectMatchingAspect = -1;

        for (int indx = 0; indx < colSizes.length; indx++) {
            int[] colData = colSizes[indx];
            float camAspect = (float) colData[0] / colData[1];
            if (Math.abs(camAspect - myAspect) < EPSILON_ASPECT_RATIO) {
                if (selectMatchingAspect == -1) // not initialized
                    selectMatchingAspect = indx;
                else
                {
                    // Among same-shape sizes the first match is kept unless a later one is
                    // narrower and still covers the preset in both dimensions; for an 848x480
                    // preset over {1920x1080, 1280x720, 640x360} the pick moves to 1280x720 and
                    // stays there, since 640x360 is too small.
                    if (colSizes[selectMatchingAspect][0] > colData[0] )   // Take the smaller resolution.
                        if (colData[0] >= preset.width && colData[1] >= preset.height) // if has the same of more data
                            selectMatchingAspect = indx;
                }
            }
        }
        return selectMatchingAspect;
    }

    private static int exactResolutionMatch( ZixiCameraPreset preset, final int[][] colSizes)
    {
        int indx = 0;
        int matchingIdx = -1;
        // Stops at the first size equal in both width and height; the index was already advanced,
        // hence indx - 1 when recording it.
        while ((matchingIdx == -1) && (indx < colSizes.length)) {
            int[] colData = colSizes[indx++];
            if (preset.width == colData[0] && preset.height == colData[1]) {
                matchingIdx = indx - 1;
            }
        }
        return matchingIdx;
    }

    private static int matchResolutionByBigEnough( ZixiCameraPreset preset, final int[][] colSizes)
    {
        // No size-based fallback match is made
        int matchingIdx = -1;
        return matchingIdx;
    }

    private static ZixiCameraPreset.CameraInternal getInternalPresetInfo(ZixiCameraPreset preset, ZixiCameraCaps cInfo, ZixiLogEvents loggingPreset) {
        /*
         * Select highest FPS value based on target
         */
        int selectFPS = 0;
        // With one or zero ranges selectFPS stays 0, so a single reported range is used whatever
        // the preset's rate.
        if (cInfo!=null && cInfo.aeFpsRanges != null && cInfo.aeFpsRanges.length > 1) {
            selectFPS = -1;
            int indx_FPS = 0;
            for (int[] data : cInfo.aeFpsRanges) {
                // Only ranges whose upper bound equals the preset rate qualify; for a 30 fps
                // preset over {15,30} and {30,30} both qualify and the second wins because both of
                // its bounds are at least as high.
                if (data[1] == preset.fps)
                {
                    if (selectFPS == -1) // not initialized
                        selectFPS = indx_FPS;
                    else {
                        if (data[0] >= cInfo.aeFpsRanges[selectFPS][0] && data[1] >= cInfo.aeFpsRanges[selectFPS][1])
                            selectFPS = indx_FPS;
                    }
                }
                indx_FPS++;
            }

            if (selectFPS == -1) // if failed matching FPS then choose higher FPS selection
            {
                // No range tops out at the preset rate, so the high-speed path decides the result,
                // which may be null; resolution matching below is skipped.
                return getInternalPresetHighFpsInfo(preset, cInfo, loggingPreset);
            }
        }

        /*
         * Select matching resolution ...
         */
        int matchingIdx = -1;
        // Sizes are tried in fixed order: exact match, then closest shape, then the size-based
        // fallback; each later step runs only while the index is still -1.
        if (cInfo.resolutions != null) {
            // Exact match
            matchingIdx = exactResolutionMatch(preset, cInfo.resolutions);
            if (matchingIdx == -1) {
                // closest aspect ratio
                matchingIdx = matchResolutionByAspectRatio(preset, cInfo.resolutions);
            }
            if (matchingIdx == -1) {
                // Big enough ...
                matchingIdx = matchResolutionByBigEnough(preset, cInfo.resolutions);
            }
        }

        // No matching size yields null for this camera slot.
        if (matchingIdx != -1) {
            // fpsLow and fpsHigh fall back to the preset's own rate when the camera reports no
            // ranges.
            final boolean haveFpsRanges = cInfo.aeFpsRanges != null && cInfo.aeFpsRanges.length > 0;
            final int fpsLow = haveFpsRanges ? cInfo.aeFpsRanges[selectFPS][0] : preset.fps;
            final int fpsHigh = haveFpsRanges ? cInfo.aeFpsRanges[selectFPS][1] : preset.fps;
            loggingPreset.logMessage(2, "generatePreset",
                    preset.toString() + " mapped -> " + "[" + cInfo.resolutions[matchingIdx][0] + " x " + cInfo.resolutions[matchingIdx][1] + "]" + "@" + fpsHigh);
            return new ZixiCameraPreset.CameraInternal(
                    cInfo.resolutions[matchingIdx][0],
                    cInfo.resolutions[matchingIdx][1],
                    fpsLow,
                    fpsHigh,
                    false);
        }
        return null;
    }

    private static ZixiCameraPreset generatePreset( ZixiCameraPreset preset, ZixiCameraCaps[] availableCams, ZixiLogEvents loggingPreset)
    {
        // Only the first two camera entries are consulted; with one entry the second camera slot
        // gets null.
        final boolean dualCam = availableCams != null && availableCams.length > 1;
        return dualCam ?
                new ZixiCameraPreset( preset, getInternalPresetInfo(preset, availableCams[0], loggingPreset), getInternalPresetInfo(preset, availableCams[1], loggingPreset)) :
                new ZixiCameraPreset( preset, getInternalPresetInfo(preset, availableCams[0], loggingPreset), null);
    }

    /**
     *
     * @param angleCameraInfo   - The Camera's information
     * @param encoders          - The system video encoders
     * @param audioENcoders     - The system audio encoders
     * @param loggingPreset     - Logger
     */
    public static void generateDataClassificationMatrix(ZixiCameraCaps[] angleCameraInfo,
                                                        ZixiVideoEncoderCaps[] encoders,
                                                        ZixiAudioEncoderCaps[] audioENcoders,
                                                        ZixiLogEvents loggingPreset) {

        // Built into a separate array and published to RUNTIME_PRESETS only once every slot is
        // filled, so the field is never replaced by a partly filled table.
        ZixiCameraPreset [] builtPresets = new ZixiCameraPreset[PRESETS.length];

        /*
         * createPresetList
         */
        int indx = 0;
        /*
         * Scan Resolutions
         */
        for( ZixiCameraPreset preset : PRESETS) {
            // Iterating PRESETS in order keeps each runtime preset at the same position, and so
            // the same id, as its template.
            builtPresets[indx] = generatePreset(preset, angleCameraInfo, loggingPreset);
            indx++;
        }
        RUNTIME_PRESETS = builtPresets;

        /*
         * add support information parameters
         */
        boolean h265Encoder = false;
        if ( encoders != null )
            for(ZixiVideoEncoderCaps encoder : encoders) {
                // One encoder reporting the HEVC MIME type, in any letter case, is enough to list
                // HEVC as supported.
                if ( encoder.mime.compareToIgnoreCase("video/hevc") == 0) {
                    h265Encoder = true;
                }
            }
        // H264 is listed whether or not any encoders were passed, including when the array is
        // null.
        if ( h265Encoder) {
            SUPPORTED_ENCODERS = new int[2];
            SUPPORTED_ENCODERS[0] = VIDEO_ENCODER_H264;
            SUPPORTED_ENCODERS[1] = VIDEO_ENCODER_HEVC;
        }
        else {
            SUPPORTED_ENCODERS = new int[1];
            SUPPORTED_ENCODERS[0] = VIDEO_ENCODER_H264;
        }
    }
}
