// Stand-in for ExoPlayer 2.8 PlaybackParameters (only named in listener signatures).
package com.google.android.exoplayer2;

public final class PlaybackParameters {
    private PlaybackParameters() {
    }
}
