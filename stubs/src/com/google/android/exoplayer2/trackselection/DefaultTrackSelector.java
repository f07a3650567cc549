// Stand-in for ExoPlayer 2.8 trackselection.DefaultTrackSelector (the stand-in player has one track, nothing to select).
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector {
    public DefaultTrackSelector(AdaptiveTrackSelection.Factory adaptiveTrackSelectionFactory) {
    }
}
