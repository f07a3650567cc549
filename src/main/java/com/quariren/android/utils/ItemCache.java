/*
 * Keeps a process-wide list of the enabled channels from configuration, built on the first request
 * and then reused.
 */
package com.quariren.android.utils;

import com.crashlytics.android.Crashlytics;
import com.quariren.android.configuration.ConfigurationManager;
import com.quariren.android.configuration.model.Channel;

import java.util.ArrayList;
import java.util.List;

/**
 * Used to cache Channels
 */
public class ItemCache {

    private static List<Channel> cachedItems;

    public static List<Channel> getEnabledItems() {
        // items are cached
        if (cachedItems == null) {
            List<Channel> items = fetchItems();

            // Built once: if the fetch fails or returns null, an empty list is cached and later
            // calls do not retry; null and disabled channels are filtered out.
            cachedItems = new ArrayList<>();
            if (items != null) {
                for (Channel c : items) {
                    if (c != null && c.isEnabled()) cachedItems.add(c);
                }
            }
        }

        // Every caller gets the same mutable list instance.
        return cachedItems;
    }

    public static List<Channel> fetchItems() {
        try {
            return ConfigurationManager.getInstance().getConfiguration().getChannels();
        } catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.logException(ex);
            return null;
        }
    }
}
