/*
 * Builds three player timing values from the app's remote configuration, picking the live or
 * on-demand set by a flag. It falls back to fixed defaults when reading the configuration throws.
 * The private constructor makes fetch the only way to get an instance, and the short timeout
 * getter adjusts small positive values when read.
 */
package com.quariren.android.model;

import com.crashlytics.android.Crashlytics;
import com.quariren.android.configuration.ConfigurationManager;
import com.quariren.android.configuration.model.PlayerTimingConfig;

public class TimeoutConfig {

    /**
     * If an exception is thrown partway, any fields already assigned keep their configured values
     * and the rest keep their defaults; an instance is returned in every case.
     */
    public static TimeoutConfig fetch(boolean live) {
        TimeoutConfig config = new TimeoutConfig();

        try {
            PlayerTimingConfig timingConfig = ConfigurationManager.getInstance().getConfiguration().getCustomUIActions();

            if (live) {
                config.shortTimeout = timingConfig.getUserInfoPaneOnPlayerLive();
                config.mediumTimeout = timingConfig.getUserFollowHintOnPlayerLive();
                config.longTimeout = timingConfig.getUserFollowHintDelayOnPlayerLive();
            } else {
                config.shortTimeout = timingConfig.getUserInfoPaneOnPlayerVOD();
                config.mediumTimeout = timingConfig.getUserFollowHintOnPlayerVOD();
                config.longTimeout = timingConfig.getUserFollowHintDelayOnPlayerVOD();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Failures are logged and reported, not rethrown, so callers always receive a usable
            // config.
            Crashlytics.logException(e);
        }

        return config;
    }

    /**
     * Defaults in milliseconds, e.g. 3000 is three seconds, kept when the configuration lookup
     * fails before assignment.
     */
    private long shortTimeout = 3000;

    private long mediumTimeout = 5000;

    private long longTimeout = 10000;

    private TimeoutConfig() {
    }

    /**
     * The clamp writes back to the field, so later calls return the raised value too; e.g. 800
     * becomes 1500, while 0 or negative values pass through unchanged.
     */
    public long getShortTimeout() {
        // Positive values below 1500 ms are raised to 1500 ms.
        if (shortTimeout > 0 && shortTimeout < 1500) {
            shortTimeout = 1500;
        }

        return shortTimeout;
    }

    public long getMediumTimeout() {
        return mediumTimeout;
    }

    public long getLongTimeout() {
        return longTimeout;
    }
}
