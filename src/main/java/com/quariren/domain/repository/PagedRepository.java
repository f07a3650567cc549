/*
 * Contract for loading data for a user id and reporting the result through a typed callback.
 */
package com.quariren.domain.repository;

public interface PagedRepository<T1, T2> {

    void load(final Long userId, T1 callback);

    interface ResultCallback<T> {
        void onResult(T result);
    }
}
