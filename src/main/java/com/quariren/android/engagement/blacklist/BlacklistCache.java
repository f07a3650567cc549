/*
 * Holds in memory the ids of users the current user has blocked or muted, so other code can ask
 * whether a user's content should be hidden. RelationManager adds and removes ids after the server
 * confirms a change, and applyRelations seeds the sets from a fetched list; clear empties both
 * sets together.
 */
package com.quariren.android.engagement.blacklist;

import com.quariren.sdk.model.BlacklistRelation;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class BlacklistCache {

    private static BlacklistCache instance;

    private Set<Long> blockedIds = new HashSet<>();
    private Set<Long> mutedIds = new HashSet<>();

    public static BlacklistCache getInstance() {
        if (instance == null) {
            instance = new BlacklistCache();
        }
        return instance;
    }

    private BlacklistCache() {
    }

    /**
     * True when the id is in either set, so an id such as 7 that is only muted, with blockedIds
     * empty, still returns true.
     */
    public boolean isHidden(Long userId) {
        return isMuted(userId) || isBlocked(userId);
    }

    public boolean isMuted(Long userId) {
        return mutedIds != null && mutedIds.contains(userId);
    }

    public boolean isBlocked(Long userId) {
        return blockedIds != null && blockedIds.contains(userId);
    }

    /**
     * Only adds ids and keeps existing entries, so call clear first to replace the sets. Relation
     * types other than BLOCK and MUTE fall through the switch and are skipped.
     */
    public void applyRelations(Collection<BlacklistRelation> relations) {
        for (BlacklistRelation relation : relations) {
            final Long userId = relation.getUser().getId();
            switch (relation.getType()) {
                case BLOCK:
                    addBlocked(userId);
                    break;
                case MUTE:
                    addMuted(userId);
                    break;
            }
        }
    }

    public void addBlocked(Long userId) {
        blockedIds.add(userId);
    }

    public void removeBlocked(Long userId) {
        blockedIds.remove(userId);
    }

    public void addMuted(Long userId) {
        mutedIds.add(userId);
    }

    public void removeMuted(Long userId) {
        mutedIds.remove(userId);
    }

    public void clear() {
        blockedIds.clear();
        mutedIds.clear();
    }
}
