/*
 * One asynchronous processing step: process maps a value to a Single of the same type.
 */
package com.quariren.android.features.mystory.create.images;

import io.reactivex.Single;

public interface ImageProcessor<T> {

    Single<T> process(T value);
}
