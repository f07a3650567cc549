/*
 * Wraps a recorder failure as an unchecked exception with an integer code. The single-argument
 * constructor sets the code to 0.
 */
package com.quariren.android.features.mystory.create.recorder.exceptions;

import android.support.annotation.NonNull;

public class StoryItemRecorderException extends RuntimeException {

    public final int code;

    public StoryItemRecorderException(Throwable error) {
        super(error);
        code = 0;
    }

    public StoryItemRecorderException(@NonNull Throwable error, int code) {
        super(error);
        this.code = code;
    }

}
