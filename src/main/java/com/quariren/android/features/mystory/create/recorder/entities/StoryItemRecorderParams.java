/*
 * Carries the recorder's current flash state plus the facings and flash modes the camera supports,
 * in the app's two-value enums. The controls layout uses it to enable, check or hide its buttons.
 */
package com.quariren.android.features.mystory.create.recorder.entities;

import java.util.Set;

public class StoryItemRecorderParams {

    public enum Facing { FRONT, BACK }
    public enum Flash { OFF, ON }

    private final Flash flash;
    private final Set<Facing> facings;
    private final Set<Flash> flashes;

    public StoryItemRecorderParams(Flash flash, Set<Facing> facings, Set<Flash> flashes) {
        this.flash = flash;
        this.facings = facings;
        this.flashes = flashes;
    }

    public Flash getFlash() {
        return flash;
    }

    public Set<Facing> getFacings() {
        return facings;
    }

    public Set<Flash> getFlashes() {
        return flashes;
    }
}
