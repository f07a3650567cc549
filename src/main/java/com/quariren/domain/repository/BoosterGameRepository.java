package com.quariren.domain.repository;

import com.quariren.domain.session.UserSession;
import com.quariren.sdk.model.BoosterGames;
import com.quariren.sdk.model.Participants;

/**
 * BoosterGame repository.
 */
public interface BoosterGameRepository {

    /**
     * Fetches booster game round participants.
     * @param roundId the round's id
     * @param callback the callback for the response
     */
    void getParticipants(String roundId, retrofit2.Callback<Participants> callback);

    /**
     * Fetches booster game list.
     * @param callback the callback for the response
     */
    void getGames(retrofit2.Callback<BoosterGames> callback);

    /**
     * Returns a new BoosterGameRepositoryImpl on every call; its constructor is package-private,
     * so this factory is how one is obtained.
     */
    class Factory {
        public static BoosterGameRepository create(UserSession userSession) {
            return new BoosterGameRepositoryImpl(userSession);
        }
    }
}
