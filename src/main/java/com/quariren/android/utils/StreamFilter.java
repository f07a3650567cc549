package com.quariren.android.utils;

import com.quariren.android.configuration.model.Channel;
import com.quariren.domain.util.StreamUtils;
import com.quariren.sdk.model.StreamEntity;
import com.quariren.sdk.model.User;

import java.util.List;

/**
 * Checks applied to streams before lists show, update or share them.
 */
public final class StreamFilter {

    private StreamFilter() {
    }

    public static boolean isValid(StreamEntity stream) {
        return stream != null && stream.getId() != null && stream.getUser() != null;
    }

    public static boolean isShareable(StreamEntity stream) {
        return stream != null && !StreamUtils.isPrivate(stream);
    }

    public static boolean belongsTo(StreamEntity stream, User user) {
        return stream != null && stream.getUser() != null && belongsTo(stream.getUser().getId(), user);
    }

    public static boolean belongsTo(Long userId, User user) {
        return userId != null && user != null && userId.equals(user.getId());
    }

    /**
     * No filters, or an empty set, matches every valid stream; otherwise one of the stream's tags
     * must name one of the channels.
     */
    public static boolean matches(StreamEntity stream, Channel[] filters) {
        if (!isValid(stream)) return false;
        if (filters == null || filters.length == 0) return true;
        List<String> tags = stream.getTags();
        if (tags == null) return false;
        for (Channel channel : filters) {
            if (channel != null && tags.contains(channel.getName())) return true;
        }
        return false;
    }

    /**
     * The trimmed title cut to maxLength characters; "" when there is none.
     */
    public static String getDisplayTitle(StreamEntity stream, int maxLength) {
        String title = stream != null && stream.getTitle() != null ? stream.getTitle().trim() : "";
        return maxLength > 0 && title.length() > maxLength ? title.substring(0, maxLength) : title;
    }
}
