/*
 * Serves the configuration bundled as a raw resource. The resource is read on first use and then
 * cached. The store cannot be written and always asks for a refresh.
 */
package com.quariren.android.configuration.repository.local;

import com.google.gson.Gson;
import com.quariren.android.R;
import com.quariren.android.app.QuarirenSocialAppDelegate;
import com.quariren.android.configuration.ConfigFactory;
import com.quariren.android.configuration.model.AppConfig;

import javax.annotation.Nonnull;

public class RawConfigurationStore extends JsonConfigurationStore {
    private String rawJson;

    @Nonnull
    public RawConfigurationStore(@Nonnull Gson gson) {
        super(gson);
    }

    @Override
    public String getRawJson() {
        // A null read is not cached, so the next call reads the resource again.
        if (this.rawJson == null) {
            this.rawJson = ConfigFactory.readRawResource(QuarirenSocialAppDelegate.getContext(), R.raw.config);
        }
        return this.rawJson;
    }

    @Override
    public void save(@Nonnull AppConfig appConfig) {
        // the bundled raw resource is read-only
    }

    /**
     * Because the result is always true, combining it with && as CompositeConfigurationRepository
     * does leaves the decision to the other store.
     */
    @Override
    public boolean needsRefresh() {
        return true;
    }
}
