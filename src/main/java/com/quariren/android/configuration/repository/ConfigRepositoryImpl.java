/*
 * Serves AppConfig from the local cache unless the cache reports it needs a refresh, and then
 * calls the remote service on a new thread. A network error is logged and replaced by the cached
 * value, and whatever the Single then emits is written back to the cache.
 */
package com.quariren.android.configuration.repository;

import com.crashlytics.android.Crashlytics;
import com.quariren.android.configuration.model.AppConfig;
import com.quariren.android.configuration.repository.local.ConfigurationRepository;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Single;

import javax.annotation.Nonnull;

public class ConfigRepositoryImpl implements ConfigRepository {

    private final ConfigService service;
    private final ConfigurationRepository cache;

    public ConfigRepositoryImpl(@Nonnull ConfigService service, @Nonnull ConfigurationRepository cache) {
        this.service = service;
        this.cache = cache;
    }

    /**
     * needsRefresh is checked when this method is called, not at subscription, so a Single that is
     * kept and subscribed to again later keeps the same choice.
     */
    @Override
    public Single<AppConfig> fetchConfiguration() {
        // Fetch from the network when the cache is stale, fall back to the cached value on error
        return cache.needsRefresh() ?
                service.appConfigurationSingle()
                .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                .onErrorReturn(new Function<Throwable, AppConfig>() {
                    @Override
                    public AppConfig apply(Throwable throwable) throws Exception {
                        Crashlytics.logException(throwable);
                        throwable.printStackTrace();
                        return cache.get();
                    }
                }).doOnSuccess(new Consumer<AppConfig>() {
                    @Override
                    public void accept(AppConfig appConfig) throws Exception {
                        // Runs after onErrorReturn, so a fallback value taken from the cache is
                        // saved again too.
                        cache.save(appConfig);
                    }
                })
                : cache.observe();
    }
}
