/*
 * Maps a game to one of four paging modes by counting its rounds and, when there are two or more,
 * checking whether its end time has passed.
 */
package com.quariren.android.booster;

import com.quariren.sdk.model.BoosterGame;

import org.threeten.bp.OffsetDateTime;

/**
 * Which rounds the game screen pages through. Rounds come newest first: index 0 is the current
 * round, index 1 the one before it.
 */
public enum BoosterPagerAdapterMode {
    /** Only one round so far: just the current one. */
    FIRST_ROUND,
    /** The game is over: only the last finished round. */
    LAST_ROUND,
    /** A running game with a finished round: the previous and the current round. */
    FIRST_AND_LAST_ROUNDS,
    /**
     * Covers a null game, a null rounds list and an empty one.
     */
    NO_ROUNDS;

    /**
     * Example: three rounds and an end time yesterday give LAST_ROUND; a null end time or one
     * still ahead gives FIRST_AND_LAST_ROUNDS.
     */
    public static BoosterPagerAdapterMode fromGame(BoosterGame game) {
        final int rounds = game == null || game.getRounds() == null ? 0 : game.getRounds().size();
        if (rounds == 0) {
            return NO_ROUNDS;
        } else if (rounds == 1) {
            return FIRST_ROUND;
        }
        final OffsetDateTime endedAt = game.getEndedAt();
        return endedAt != null && endedAt.isBefore(OffsetDateTime.now()) ? LAST_ROUND : FIRST_AND_LAST_ROUNDS;
    }
}
