/*
 * Builds Retrofit service implementations that share one base URL, one Gson setup from JsonConfig,
 * and one OkHttp builder holding any authorization interceptors. Set the static base URL first,
 * then construct the client, add authorizations, and call createService for each API interface.
 * Retrofit consults converter factories in the order they are added, so types the scalars factory
 * handles are converted before Gson is asked.
 */
package com.quariren.sdk.client;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class ApiClient {
    /**
     * Read only inside initialize, so setBaseUrl affects clients constructed or re-initialized
     * afterwards and leaves existing ones unchanged.
     */
    private static String baseUrl = "https://new-api.example";
    private Retrofit.Builder retrofitBuilder;
    private OkHttpClient.Builder httpClientBuilder;
    private JsonConfig jsonConfig;

    private Map<String, Interceptor> authorizations = new LinkedHashMap<String, Interceptor>();

    public ApiClient() {
        initialize();
    }

    public static void setBaseUrl(String baseUrl) {
        ApiClient.baseUrl = baseUrl;
    }

    public void initialize() {
        jsonConfig = new JsonConfig();
        httpClientBuilder = new OkHttpClient.Builder();

        String url = baseUrl;
        // Retrofit rejects a base URL that lacks a trailing slash, so a base ending in v1 becomes
        // v1/.
        if (!url.endsWith("/"))
            url = url + "/";

        retrofitBuilder = new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(StringAwareGsonConverterFactory.create(jsonConfig.getGson()));
    }

    public <S> S createService(Class<S> serviceClass) {
        // Each call builds a fresh OkHttpClient and Retrofit from the shared builders. Register
        // authorizations and other OkHttp settings before creating the services that need them.
        return retrofitBuilder.client(httpClientBuilder.build()).build().create(serviceClass);
    }

    public ApiClient addAuthorization(String authName, Interceptor authorization) {
        // A repeated name throws RuntimeException before anything is stored, so no second
        // interceptor is added under that name.
        if (authorizations.containsKey(authName)) {
            throw new RuntimeException("auth name \"" + authName + "\" already in api authorizations");
        }

        authorizations.put(authName, authorization);
        httpClientBuilder.addInterceptor(authorization);

        return this;
    }

    public OkHttpClient.Builder getHttpClientBuilder() {
        return httpClientBuilder;
    }
}
