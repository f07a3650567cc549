// Stand-in for CameraView 1.x CameraOptions: the facings and flash modes the opened camera supports.
package com.otaliastudios.cameraview;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

public class CameraOptions {
    private final Set<Facing> supportedFacing;
    private final Set<Flash> supportedFlash;

    CameraOptions(Set<Facing> supportedFacing, Set<Flash> supportedFlash) {
        this.supportedFacing = Collections.unmodifiableSet(EnumSet.copyOf(supportedFacing));
        this.supportedFlash = Collections.unmodifiableSet(EnumSet.copyOf(supportedFlash));
    }

    public Set<Facing> getSupportedFacing() {
        return supportedFacing;
    }

    public Set<Flash> getSupportedFlash() {
        return supportedFlash;
    }
}
