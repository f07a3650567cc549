package com.quariren.android.configuration.repository;

import com.quariren.android.configuration.model.AppConfig;

import io.reactivex.m;

import retrofit2.b.f;

/**
 * Fetches the config from "config/android", relative to the base URL set in ConfigFactory.
 */
public interface ConfigService {

    @f(a = "config/android")
    m<AppConfig> appConfigurationSingle();
}
