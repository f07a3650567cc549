package com.quariren.android.rx;

/**
 * Base for observers whose a(Throwable) override has an empty body.
 */
public abstract class SilentSingleObserver<T> extends io.reactivex.c.c<T> {

    // Errors are ignored.
    @Override
    public void a(Throwable e) {
    }

}
