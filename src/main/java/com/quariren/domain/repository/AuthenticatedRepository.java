/*
 * Base for repositories whose calls carry the session's bearer token. The constructor builds one
 * ApiClient and, if the session asks for it, adds logging. It then registers an AuthInterceptor
 * built from the session under "BearerAuthentication" and keeps the created service, which
 * getApi() returns.
 */
package com.quariren.domain.repository;

import com.quariren.domain.http.auth.AuthInterceptor;
import com.quariren.domain.session.UserSession;
import com.quariren.sdk.client.ApiClient;

import okhttp3.logging.HttpLoggingInterceptor;

public abstract class AuthenticatedRepository<T> implements ApiProvider<T> {

    private final T api;
    private final UserSession session;

    @Override
    public T getApi() {
        return api;
    }

    public UserSession getSession() {
        return session;
    }

    public AuthenticatedRepository(UserSession session, Class<T> apiClass) {
        this.session = session;

        ApiClient apiClient = new ApiClient();
        // Only request and response headers are logged at this level, not bodies.
        if (session.isLoggingEnabled()) {
            apiClient.getHttpClientBuilder().addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.HEADERS));
        }
        api = apiClient
                .addAuthorization("BearerAuthentication", new AuthInterceptor(this.session))
                .createService(apiClass);
    }
}
