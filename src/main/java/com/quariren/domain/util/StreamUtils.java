/*
 * Static predicates and time helpers over a StreamEntity. They read its state, privacy, deletion
 * marks, metadata and URLs. isOnAir and isPlayable combine the simpler checks.
 */
package com.quariren.domain.util;

import com.quariren.sdk.model.StreamEntity;

/**
 * Utility class with methods for {@link StreamEntity}s.
 */
public class StreamUtils {

    public static boolean isDeletedByAdmin(StreamEntity entity) {
        // Case-insensitive, so "Admin" also matches; a null value gives false.
        return "admin".equalsIgnoreCase(entity.getMarkedToDeleteBy());
    }

    public static boolean isLive(StreamEntity entity) {
        return StreamEntity.StateEnum.LIVE.equals(entity.getState());
    }

    public static boolean isPublic(StreamEntity entity) {
        // Only a case-insensitive "public" counts; null or any other privacy value is treated as
        // private by isPrivate.
        return "public".equalsIgnoreCase(entity.getPrivacy());
    }

    public static boolean isPrivate(StreamEntity entity) {
        return !isPublic(entity);
    }

    public static boolean isCreated(StreamEntity entity) {
        return StreamEntity.StateEnum.CREATED.equals(entity.getState());
    }

    public static boolean isOnAir(StreamEntity entity) {
        // True for both CREATED and LIVE, so a stream counts as on air before it goes live.
        return isCreated(entity) || isLive(entity);
    }

    public static boolean isStored(StreamEntity entity) {
        return StreamEntity.StateEnum.STORED.equals(entity.getState());
    }

    public static long getLiveAtMillis(StreamEntity entity) {
        // Example: a live-at of 1500 seconds gives 1,500,000 ms; a missing live-at gives 0.
        return getLiveAtSeconds(entity) * 1000;
    }

    public static long getLiveAtSeconds(StreamEntity entity) {
        // Metadata itself must be non-null; only a missing live-at time falls back to 0.
        if (entity.getMetadata().getLiveAt() == null) {
            return 0;
        }

        return entity.getMetadata().getLiveAt().toEpochSecond();
    }

    public static boolean isPlayable(StreamEntity entity) {
        // A stream is playable when it is live with URLs or stored with a stream, and in both
        // cases not deleted.
        return isLiveWithUrls(entity) || isStoredWithStream(entity);
    }

    public static boolean isLiveWithUrls(StreamEntity entity) {
        // Unlike isLive, this also requires the entity to be undeleted and to have live URLs.
        return !entity.isDeleted()
                && entity.getState() == StreamEntity.StateEnum.LIVE
                && entity.getLiveUrls() != null;
    }

    public static boolean isStoredWithStream(StreamEntity entity) {
        // Requires an undeleted STORED entity that has a stored stream.
        return !entity.isDeleted()
                && entity.getState() == StreamEntity.StateEnum.STORED
                && entity.getStoredStream() != null;
    }
}
