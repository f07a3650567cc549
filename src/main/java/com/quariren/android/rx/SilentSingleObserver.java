package com.quariren.android.rx;

/**
 * Base for observers whose onError(Throwable) override has an empty body.
 */
public abstract class SilentSingleObserver<T> extends io.reactivex.observers.DisposableSingleObserver<T> {

    // Errors are ignored.
    @Override
    public void onError(Throwable e) {
    }

}
