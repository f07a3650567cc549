package com.quariren.android.rx;

/**
 * Base for observers whose a(Throwable) override has an empty body.
 */
public abstract class SilentCompletableObserver extends io.reactivex.c.a {

    // Errors are ignored.
    @Override
    public void a(Throwable e) {
    }

}
