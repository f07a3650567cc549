/*
 * Disposes an RxJava Disposable only when it is non-null and not yet disposed, so repeated calls
 * do nothing.
 */
package com.quariren.android.rx;

import io.reactivex.disposables.Disposable;

public final class DisposableUtils {

    private DisposableUtils() {
    }

    public static void dispose(Disposable disposable) {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }
}
