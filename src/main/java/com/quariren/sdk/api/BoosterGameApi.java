/*
 * Declares the Retrofit GET calls for booster games, their rewards and rounds, and the scores of
 * participants in a round. An implementation comes from ApiClient.createService, and each Call is
 * sent only when it is executed or enqueued. The paths have no leading slash, so they resolve
 * under the client's base URL. Responses are mapped to model types by the Gson converter that
 * ApiClient registers.
 */
package com.quariren.sdk.api;

import com.quariren.sdk.model.BoosterGame;
import com.quariren.sdk.model.BoosterGames;
import com.quariren.sdk.model.ParticipantRoundScore;
import com.quariren.sdk.model.Participants;
import com.quariren.sdk.model.RewardList;
import com.quariren.sdk.model.Round;
import com.quariren.sdk.model.RoundList;

import java.util.List;

import org.threeten.bp.OffsetDateTime;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface BoosterGameApi {
    
    @GET("booster-game-api/games/{gameId}")
    Call<BoosterGame> boosterGameApiGamesGameIdGet(@Path("gameId") String gameId);

    
    @GET("booster-game-api/games/{gameId}/rewards")
    Call<RewardList> boosterGameApiGamesGameIdRewardsGet(@Path("gameId") String gameId);

    
    /**
     * Offset and limit are query parameters, and passing null for either leaves it out of the URL.
     */
    @GET("booster-game-api/games/{gameId}/rounds")
    Call<RoundList> boosterGameApiGamesGameIdRoundsGet(@Path("gameId") String gameId, @Query("offset") Long offset, @Query("limit") Long limit);

    
    /**
     * Each orderBy entry becomes its own orderBy[] parameter. The bracketed search filters are
     * likewise omitted when passed as null.
     */
    @GET("booster-game-api/games")
    Call<BoosterGames> boosterGameApiGamesGet(@Query("offset") Long offset, @Query("limit") Long limit, @Query("orderBy[]") List<String> orderBy, @Query("search[enabledOnly]") Boolean searchEnabledOnly, @Query("search[startedAt]") OffsetDateTime searchStartedAt, @Query("search[endedAt]") OffsetDateTime searchEndedAt);

    
    @GET("booster-game-api/games/next")
    Call<BoosterGame> boosterGameApiGamesNextGet();

    
    @GET("booster-game-api/rounds/{roundId}")
    Call<Round> boosterGameApiRoundsRoundIdGet(@Path("roundId") String roundId);

    
    @GET("booster-game-api/rounds/{roundId}/participants")
    Call<Participants> boosterGameApiRoundsRoundIdParticipantsGet(@Path("roundId") String roundId);

    
    @GET("booster-game-api/rounds/{roundId}/participants/{participantUserId}")
    Call<ParticipantRoundScore> boosterGameApiRoundsRoundIdParticipantsParticipantUserIdGet(@Path("roundId") String roundId, @Path("participantUserId") Long participantUserId);

}
