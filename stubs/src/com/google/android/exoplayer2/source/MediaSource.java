// Stand-in for ExoPlayer 2.8 source.MediaSource: what a player is prepared with; readInfo gives {durationMs, width, height, rotation}, 0 where unknown.
package com.google.android.exoplayer2.source;

public interface MediaSource {
    long[] readInfo();
}
