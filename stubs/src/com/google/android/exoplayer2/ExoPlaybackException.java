// Stand-in for ExoPlayer 2.8 ExoPlaybackException: a playback error of type source (0), renderer (1) or unexpected (2).
package com.google.android.exoplayer2;

import java.io.IOException;

public final class ExoPlaybackException extends Exception {
    public final int type;

    /**
     * No factories here, unlike the library's createForSource.
     */
    private ExoPlaybackException(int type, Throwable cause) {
        super(cause);
        this.type = type;
    }

    public IOException getSourceException() {
        return (IOException) getCause();
    }

    public Exception getRendererException() {
        return (Exception) getCause();
    }

    public RuntimeException getUnexpectedException() {
        return (RuntimeException) getCause();
    }
}
