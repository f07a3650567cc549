/*
 * Combines two configuration stores. Reads prefer the local store and fall back to the remote one,
 * while saves go to the local store only. Both stores come from the caller and are kept for the
 * object's lifetime.
 */
package com.quariren.android.configuration.repository.local;

import com.quariren.android.configuration.model.AppConfig;

import javax.annotation.Nonnull;

import io.reactivex.Single;

public class CompositeConfigurationRepository implements ConfigurationRepository {

    @Nonnull
    private final ConfigurationStore remoteStore;
    @Nonnull
    private final ConfigurationStore localStore;

    @Nonnull
    public CompositeConfigurationRepository(@Nonnull ConfigurationStore remoteStore, @Nonnull ConfigurationStore localStore) {
        this.remoteStore = remoteStore;
        this.localStore = localStore;
    }

    @Override
    public boolean needsRefresh() {
        // A refresh is reported only when both stores ask for one.
        return localStore.needsRefresh() && remoteStore.needsRefresh();
    }

    @Override
    public Single<AppConfig> observe() {
        // remoteStore.observe() is called right away because it is an argument, but its Single is
        // subscribed only if the local one fails.
        return localStore.observe().onErrorResumeNext(remoteStore.observe());
    }

    @Override
    public void save(AppConfig appConfig) {
        localStore.save(appConfig);
    }

    @Override
    public AppConfig get() {
        // When local data is present, localStore.get() runs twice and parses the data again for
        // the returned value.
        return (localStore.get() != null ? localStore : remoteStore).get();
    }
}
