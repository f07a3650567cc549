/*
 * Implements booster game lookups on an authenticated BoosterGameApi client, queuing each request
 * asynchronously.
 */
package com.quariren.domain.repository;

import com.quariren.domain.network.callback.DelegatingCallback;
import com.quariren.domain.session.UserSession;
import com.quariren.sdk.api.BoosterGameApi;
import com.quariren.sdk.model.BoosterGames;
import com.quariren.sdk.model.Participants;

/**
 * Repository for handling requests to the {@link BoosterGameApi}.
 */
public class BoosterGameRepositoryImpl extends AuthenticatedRepository<BoosterGameApi>
    implements BoosterGameRepository {

  BoosterGameRepositoryImpl(UserSession session) {
    super(session, BoosterGameApi.class);
  }

  @Override public void getParticipants(String roundId, retrofit2.Callback<Participants> callback) {
    getApi().boosterGameApiRoundsRoundIdParticipantsGet(roundId).enqueue(callback);
  }

  @Override public void getGames(retrofit2.Callback<BoosterGames> callback) {
    // All six filter arguments are null. The games result is routed through DelegatingCallback,
    // while the participants result goes straight to the caller's callback.
    getApi().boosterGameApiGamesGet(null, null, null, null, null, null).enqueue(
        new DelegatingCallback<>(callback));
  }
}
