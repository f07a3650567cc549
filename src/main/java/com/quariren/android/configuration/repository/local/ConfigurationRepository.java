/*
 * Contract for reading, observing and saving the app configuration, and for asking whether it
 * should be refreshed.
 */
package com.quariren.android.configuration.repository.local;

import com.quariren.android.configuration.model.AppConfig;

import io.reactivex.Single;

public interface ConfigurationRepository {

    AppConfig get();

    Single<AppConfig> observe();

    void save(AppConfig appConfig);

    boolean needsRefresh();
}
