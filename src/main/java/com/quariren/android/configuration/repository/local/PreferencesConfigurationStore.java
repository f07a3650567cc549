/*
 * Keeps the configuration as JSON in shared preferences, next to the id of the store instance that
 * wrote it. The id is a random UUID made per instance. needsRefresh() compares the stored id with
 * this instance's id, and save() writes the JSON and the id together.
 */
package com.quariren.android.configuration.repository.local;

import android.content.SharedPreferences;
import android.support.annotation.VisibleForTesting;

import com.google.gson.Gson;
import com.quariren.android.app.QuarirenSocialAppDelegate;
import com.quariren.android.configuration.model.AppConfig;
import com.quariren.android.utils.PreferencesUtils;

import java.util.UUID;

import javax.annotation.Nonnull;

public class PreferencesConfigurationStore extends JsonConfigurationStore {

    @Nonnull
    @VisibleForTesting
    final SharedPreferences preferences;

    /**
     * A fresh UUID on each construction, so an id written by any earlier instance will not match
     * it.
     */
    private final String installationId;

    @Nonnull
    public PreferencesConfigurationStore(@Nonnull Gson gson) {
        super(gson);
        preferences = PreferencesUtils.getPreferences(QuarirenSocialAppDelegate.getContext());
        installationId = UUID.randomUUID().toString();
    }

    @Override
    public boolean needsRefresh() {
        // stored data counts as fresh only when saved by this instance and not empty
        String json = getRawJson();
        return !preferences.getString("CONFIG_ID_KEY_PROD", "")
                .equals(installationId) || json == null || json.length() == 0;
    }

    @Override
    public String getRawJson() {
        // Returns an empty string, not null, when no configuration has been saved.
        return preferences.getString("CONFIG_NEW_STORED_KEY_PROD", "");
    }

    @Override
    public void save(@Nonnull AppConfig appConfig) {
        // Both keys go in one edit, so they are applied together; apply() updates the in-memory
        // values at once and writes to disk in the background.
        preferences.edit()
                .putString("CONFIG_NEW_STORED_KEY_PROD", getGson().toJson(appConfig))
                .putString("CONFIG_ID_KEY_PROD", installationId)
                .apply();
    }
}
