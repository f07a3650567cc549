/*
 * Converts the camera library's current flash mode and its supported facings and flash modes into
 * the app's two-value StoryItemRecorderParams. createParams reads the current flash from the view
 * and the supported sets from the options, then passes every item through the single-value
 * mappers. Several library modes fold into one app value, so a result set can be smaller than the
 * set it came from.
 */
package com.quariren.android.features.mystory.create.recorder.camera;

import android.support.annotation.NonNull;

import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.Facing;
import com.otaliastudios.cameraview.Flash;
import com.otaliastudios.cameraview.CameraOptions;
import com.quariren.android.features.mystory.create.recorder.entities.StoryItemRecorderParams;

import java.util.HashSet;
import java.util.Set;

class CameraParamsMapper {

    public static StoryItemRecorderParams createParams(CameraView cameraView, CameraOptions cameraOptions) {
        return new StoryItemRecorderParams(
                mapFlash(cameraView.getFlash()),
                mapFacings(cameraOptions.getSupportedFacing()),
                mapFlashes(cameraOptions.getSupportedFlash()));
    }

    @NonNull
    private static StoryItemRecorderParams.Flash mapFlash(Flash cameraFlash) {
        // AUTO, ON and TORCH all emit light at some point, so they collapse to ON. OFF and any
        // mode not listed become OFF.
        switch (cameraFlash) {
            case AUTO:
            case ON:
            case TORCH:
                return StoryItemRecorderParams.Flash.ON;
            case OFF:
            default:
                return StoryItemRecorderParams.Flash.OFF;
        }
    }

    @NonNull
    private static Set<StoryItemRecorderParams.Flash> mapFlashes(Set<Flash> cameraFlashes) {
        final HashSet<StoryItemRecorderParams.Flash> flashes = new HashSet<>();
        // Duplicates merge in the HashSet. For example, the supported set {OFF, AUTO, TORCH} maps
        // to {OFF, ON}, which has size 2, while {AUTO, TORCH} maps to {ON} alone.
        for (Flash cameraFlash : cameraFlashes) {
            flashes.add(mapFlash(cameraFlash));
        }
        return flashes;
    }

    @NonNull
    private static StoryItemRecorderParams.Facing mapFacing(Facing cameraFacing) {
        switch (cameraFacing) {
            case FRONT:
                return StoryItemRecorderParams.Facing.FRONT;
            case BACK:
            default:
                return StoryItemRecorderParams.Facing.BACK;
        }
    }

    @NonNull
    private static Set<StoryItemRecorderParams.Facing> mapFacings(Set<Facing> cameraFacings) {
        final HashSet<StoryItemRecorderParams.Facing> facings = new HashSet<>();
        // FRONT stays FRONT and every other facing becomes BACK, so the result holds at most two
        // entries.
        for (Facing cameraFacing : cameraFacings) {
            facings.add(mapFacing(cameraFacing));
        }
        return facings;
    }

}
