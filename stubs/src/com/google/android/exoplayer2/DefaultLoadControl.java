// Stand-in for ExoPlayer 2.8 DefaultLoadControl (no buffers to control).
package com.google.android.exoplayer2;

public class DefaultLoadControl {
}
