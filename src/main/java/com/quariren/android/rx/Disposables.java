package com.quariren.android.rx;

/**
 * Null input is accepted, and the call then does nothing.
 */
public class Disposables {

    // Disposes the given disposable unless it is null or already disposed.
    public static void dispose(io.reactivex.disposables.Disposable disposable) {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

}
