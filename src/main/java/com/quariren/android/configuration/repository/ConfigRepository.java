/*
 * Source of the app configuration, delivered as an RxJava Single.
 */
package com.quariren.android.configuration.repository;

import com.quariren.android.configuration.model.AppConfig;

import io.reactivex.Single;

public interface ConfigRepository {

    Single<AppConfig> fetchConfiguration();
}
