/*
 * Retrofit interface with one GET of config/android, parsed into AppConfig and returned as a
 * Single.
 */
package com.quariren.android.configuration.repository;

import com.quariren.android.configuration.model.AppConfig;

import io.reactivex.Single;

import retrofit2.http.GET;

public interface ConfigService {

    @GET("config/android")
    Single<AppConfig> appConfigurationSingle();
}
