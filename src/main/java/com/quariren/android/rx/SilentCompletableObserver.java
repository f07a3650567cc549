package com.quariren.android.rx;

/**
 * Base for observers whose onError(Throwable) override has an empty body.
 */
public abstract class SilentCompletableObserver extends io.reactivex.observers.DisposableCompletableObserver {

    // Errors are ignored.
    @Override
    public void onError(Throwable e) {
    }

}
