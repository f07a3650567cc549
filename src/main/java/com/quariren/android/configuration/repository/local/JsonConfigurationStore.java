/*
 * Base for stores whose configuration is JSON text. Subclasses supply the text through
 * getRawJson(), and the Gson given to the constructor turns it into an AppConfig for both get()
 * and observe().
 */
package com.quariren.android.configuration.repository.local;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.quariren.android.configuration.model.AppConfig;

import javax.annotation.Nonnull;

import io.reactivex.Single;

abstract class JsonConfigurationStore implements ConfigurationStore {

    @Nonnull
    private final Gson gson;

    @Nonnull
    JsonConfigurationStore(@Nonnull Gson gson) {
        this.gson = gson;
    }

    protected
    @Nonnull
    Gson getGson() {
        return gson;
    }

    @Override
    public Single<AppConfig> observe() {
        // Parsing happens when observe() is called, not on subscribe, so the Single holds that
        // snapshot; a missing or unparsable config becomes an error signal.
        AppConfig config = get();
        return (config != null) ?
                Single.just(config) :
                Single.error(new NullPointerException("AppConfiguration is null"));
    }

    @Override
    public AppConfig get() throws JsonSyntaxException {
        AppConfig appConfig = null;
        try {
            // Any parsing failure is swallowed and leaves null, so callers cannot tell bad JSON
            // from no JSON.
            appConfig = getRawJson() != null ?
                    gson.fromJson(getRawJson(), AppConfig.class) : null;
        } catch (Exception e) {
            // catching all errors on parsing
        }
        return appConfig;
    }
}
