/*
 * Maps stream quality levels to video presets from the app configuration, matching a level's enum
 * name against each preset's profile name without regard to case. Bitrate lookup, camera
 * compatibility filtering and the stored user choice all go through findPreset, which reads the
 * configured list again on each call. A level counts as supported only when the camera offers its
 * frame size preset and the configuration has a profile for it.
 */
package com.quariren.android.recorder;

import android.content.Context;

import com.quariren.android.R;
import com.quariren.android.activity.recorder.StreamSettings;
import com.quariren.android.configuration.ConfigurationManager;
import com.quariren.android.configuration.model.VideoQuality;
import com.quariren.android.utils.PreferencesUtils;
import com.velnorel.onairsdk.camera.ZixiCameraPreset;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class VideoQualityHelper {

    public static int getBitrateFor(StreamSettings.Quality quality) {
        VideoQuality preset = findPreset(quality.name());
        // Yields 0 when no configured profile matches the quality's name.
        return preset != null ? preset.getVideoBitrate() : 0;
    }

    public static List<StreamSettings.Quality> getSupportedQualities(ZixiCameraPreset[] cameraPresets) {
        Set<Integer> presetIds = collectPresetIds(cameraPresets);

        List<StreamSettings.Quality> supportedQualities = new LinkedList<>();
        for (StreamSettings.Quality candidate : StreamSettings.Quality.values()) {
            // Both checks are needed: a level whose frame size id is among the camera's presets
            // but has no configured profile is skipped. The result keeps the order of
            // Quality.values().
            if (presetIds.contains(candidate.getFrameSizePreset()) && findPreset(candidate.name()) != null) {
                supportedQualities.add(candidate);
            }
        }
        return supportedQualities;
    }

    public static StreamSettings.Quality getSelectedQuality(Context context) {
        // Reads the stored key, falling back to the default string resource when nothing is
        // stored, and turns it into a level with fromKey before checking it against the
        // configuration.
        StreamSettings.Quality quality = StreamSettings.Quality.fromKey(
                PreferencesUtils.getPreferences(context.getApplicationContext())
                .getString(context.getString(R.string.pref_key_preference_selected_video_preset_index),
                        context.getString(R.string.default_video_preset_index)));

        //just in case a bad configuration
        return findPreset(quality.name()) != null
                ? quality
                : StreamSettings.Quality.MEDIUM;
    }

    private static Set<Integer> collectPresetIds(ZixiCameraPreset[] cameraPresets) {
        Set<Integer> presetIds = new HashSet<>();
        // Duplicate ids collapse in the set; an empty array gives an empty set, so
        // getSupportedQualities then returns an empty list.
        for (ZixiCameraPreset preset : cameraPresets) {
            presetIds.add(preset.id);
        }
        return presetIds;
    }

    private static VideoQuality findPreset(String presetName) {
        List<VideoQuality> presets = loadPresets();
        // A null list from the configuration is treated like an empty one, and the lookup returns
        // null.
        if (presets != null) {
            for (VideoQuality preset : presets) {
                if (presetName.equalsIgnoreCase(preset.getProfile())) {
                    return preset;
                }
            }
        }
        return null;
    }

    private static List<VideoQuality> loadPresets() {
        return ConfigurationManager.getInstance().getConfiguration().getVideoQualities();
    }
}
