/*
 * Classifies adapter items: markers take a full span and count as placeholders, and users are
 * tested for recent sign-up and for a live stream among those LiveStreamManager knows.
 */
package com.quariren.android.utils;

import com.quariren.android.adapter.AdapterMarker;
import com.quariren.android.engagement.live.LiveStreamManager;
import com.quariren.domain.util.StreamUtils;
import com.quariren.sdk.model.StreamEntity;
import com.quariren.sdk.model.User;

import org.threeten.bp.OffsetDateTime;

/**
 * Classifies list items for view types and grid spans.
 */
public final class ItemTypes {

    private ItemTypes() {
    }

    /**
     * Markers (empty states) stand in for content and fill a whole row.
     */
    public static boolean isPlaceholderItem(Object item) {
        return item instanceof AdapterMarker;
    }

    public static boolean isFullSpanItem(Object item) {
        // Same test as isPlaceholderItem, so every placeholder spans the whole row.
        return item instanceof AdapterMarker;
    }

    /**
     * A user who joined within the last day.
     */
    public static boolean isNew(User user) {
        // now() minus one day with the same offset is 24 hours back; a user created exactly at
        // that instant is not new.
        return user != null && user.getCreatedAt() != null
                && user.getCreatedAt().isAfter(OffsetDateTime.now().minusDays(1));
    }

    /**
     * A user with a live stream among the known live streams.
     */
    public static boolean isLive(User user) {
        if (user == null || user.getId() == null) return false;
        // Scans every known stream on each call, so the cost grows with the number of live
        // entities.
        for (StreamEntity stream : LiveStreamManager.getInstance().getEntities()) {
            if (StreamFilter.belongsTo(stream, user) && StreamUtils.isLive(stream)) return true;
        }
        return false;
    }
}
