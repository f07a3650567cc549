/*
 * Contract for one source of app configuration backed by raw JSON text. get() may throw
 * JsonSyntaxException on bad JSON, and save() takes a non-null config.
 */
package com.quariren.android.configuration.repository.local;

import com.google.gson.JsonSyntaxException;
import com.quariren.android.configuration.model.AppConfig;

import javax.annotation.Nonnull;

import io.reactivex.Single;

public interface ConfigurationStore {

    AppConfig get() throws JsonSyntaxException;

    Single<AppConfig> observe();

    String getRawJson();

    void save(@Nonnull AppConfig appConfig);

    boolean needsRefresh();
}
