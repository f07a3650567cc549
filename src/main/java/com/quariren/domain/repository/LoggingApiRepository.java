/*
 * Base for repositories that call an API without an authorization interceptor. The constructor
 * builds an ApiClient, adds full body logging when asked, and keeps the created service for
 * getApi().
 */
package com.quariren.domain.repository;

import com.quariren.sdk.client.ApiClient;

import okhttp3.logging.HttpLoggingInterceptor;

public abstract class LoggingApiRepository<T> {
    private final T api;
    private final boolean loggingEnabled;

    public T getApi() {
        return api;
    }

    public LoggingApiRepository(Class<T> apiClass, boolean loggingEnabled) {
        this.loggingEnabled = loggingEnabled;
        ApiClient apiClient = new ApiClient();
        if (isLoggingEnabled()) {
            // The BODY level logs the headers and bodies of each request and response.
            apiClient.getHttpClientBuilder().addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY));
        }
        api = apiClient.createService(apiClass);
    }

    private boolean isLoggingEnabled() {
        return loggingEnabled;
    }
}
