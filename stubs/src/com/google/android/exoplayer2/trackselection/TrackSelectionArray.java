// Stand-in for ExoPlayer 2.8 trackselection.TrackSelectionArray (only named in listener signatures).
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
    private TrackSelectionArray() {
    }
}
