/*
 * Holds one lazily created manager whose repository joins the remote config service with the local
 * cache, built on first use by getRepository. getConfiguration blocks the caller until that
 * repository's Single emits. destroyInstance drops both the repository and the singleton, so the
 * next getInstance starts with a fresh repository.
 */
package com.quariren.android.configuration;

import android.support.annotation.VisibleForTesting;

import com.quariren.android.app.QuarirenSocialAppDelegate;
import com.quariren.android.configuration.model.AppConfig;
import com.quariren.android.configuration.repository.ConfigRepository;
import com.quariren.android.configuration.repository.ConfigRepositoryImpl;
import com.quariren.android.json.JsonUtils;
import com.quariren.android.utils.AppUpdateDialog;

public class ConfigurationManager {

    @VisibleForTesting
    public ConfigRepository repository;

    public static ConfigurationManager instance;

    @VisibleForTesting
    void initRepository() {
        repository = new ConfigRepositoryImpl(ConfigFactory.createConfigService(), ConfigFactory.createCache(JsonUtils.getGson()));
    }

    public ConfigRepository getRepository() {
        if (repository == null) {
            initRepository();
        }
        return repository;
    }

    public static ConfigurationManager getInstance() throws NullPointerException {
        if (instance == null) {
            instance = new ConfigurationManager();
        }
        return instance;
    }

    public static void destroyInstance() {
        if(instance != null) {
            // Clearing first means the old instance, if something still holds it, rebuilds its
            // repository on next use.
            instance.clearRepository();
            instance = null;
        }
    }

    /**
     * blockingGet waits on the calling thread and rethrows any error the Single ends with.
     */
    public AppConfig getConfiguration(){
        return getRepository().fetchConfiguration().blockingGet();
    }

    private void clearRepository() {
        repository = null;
    }

    @VisibleForTesting
    public AppUpdateDialog appHelper;

    public AppUpdateDialog getAppHelper(){
        if(appHelper == null){
            appHelper = new AppUpdateDialog(QuarirenSocialAppDelegate.instance);
        }
        return appHelper;
    }

}
