package com.quariren.domain.repository;

/**
 * Interface for all repositories which wrap some API.
 */
interface ApiProvider<T> {
    /**
     * Package-private, so only types in this package implement or use it.
     */
    T getApi();
}
