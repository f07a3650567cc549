/*
 * Fetches booster games and their participants through BoosterGameRepository and passes each
 * result to a BoosterCallback that is held only weakly. A pending request therefore does not keep
 * the caller alive, and a callback that has been collected simply receives nothing. Game lists are
 * cached in boosterGames, and each successful fetch replaces that cache. Participant lookups are
 * not cached and deliver null data on any failure.
 */
package com.quariren.android.engagement;

import com.quariren.android.session.UserSession;
import com.quariren.domain.exceptions.ErrorMapper;
import com.quariren.domain.repository.BoosterGameRepository;
import com.quariren.sdk.model.BoosterGame;
import com.quariren.sdk.model.BoosterGames;
import com.quariren.sdk.model.Participants;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BoosterManager {

    /**
     * Created eagerly when the class initializes, so the repository is built from whatever
     * UserSession.getGraph() returns at that moment.
     */
    private final static BoosterManager instance = new BoosterManager();

    public static BoosterManager getInstance() {
        return instance;
    }

    /**
     * Holds the last successfully loaded games. On failures this same list object is handed to
     * callbacks; it is not copied.
     */
    private final List<BoosterGame> boosterGames = new LinkedList<>();
    private final BoosterGameRepository repository;

    public BoosterManager() {
        repository = BoosterGameRepository.Factory.create(UserSession.getGraph());
    }

    public void loadBoosterGames(BoosterCallback callback) {
        // Only a weak reference goes into the asynchronous callback. If the caller has been
        // collected by the time the response arrives, deliver drops the result.
        final WeakReference<BoosterCallback> reference = new WeakReference<>(callback);

        repository.getGames(new Callback<BoosterGames>() {
            @Override
            public void onResponse(Call<BoosterGames> call, Response<BoosterGames> response) {
                if (response.isSuccessful()) {
                    BoosterGames boosterGames = response.body();
                    // A null body and a null data list both become an empty list, so a successful
                    // load never delivers null.
                    List<BoosterGame> data = boosterGames == null ? Collections.emptyList() : boosterGames.getData();
                    data = data == null ? Collections.emptyList() : data;

                    // Clearing before adding makes the cache match the latest response exactly, so
                    // an empty response empties it.
                    BoosterManager.this.boosterGames.clear();
                    BoosterManager.this.boosterGames.addAll(data);

                    deliver(reference, data, null);
                } else {
                    // On error the last cached list is delivered along with the error
                    deliver(reference, BoosterManager.this.boosterGames, ErrorMapper.fromResponse(response));
                }
            }

            @Override
            public void onFailure(Call<BoosterGames> call, Throwable t) {
                // Network failures pass the Throwable unchanged together with the cache, which is
                // empty if no load has succeeded yet.
                deliver(reference, BoosterManager.this.boosterGames, t);
            }

            private void deliver(WeakReference<BoosterCallback> reference, List<BoosterGame> data, Throwable error) {
                BoosterCallback callback = reference.get();
                if (callback != null) {
                    callback.onBoosterGamesLoaded(data, error);
                }
            }
        });
    }

    public void loadParticipants(String boosterGameId, BoosterCallback callback) {
        final WeakReference<BoosterCallback> reference = new WeakReference<>(callback);

        repository.getParticipants(boosterGameId, new Callback<Participants>() {
            @Override
            public void onResponse(Call<Participants> call, Response<Participants> response) {
                if (response.isSuccessful()) {
                    // The body may still be null on a successful response; it is passed on without
                    // a default.
                    deliver(reference, response.body(), null);
                } else {
                    deliver(reference, null, ErrorMapper.fromResponse(response));
                }
            }

            @Override
            public void onFailure(Call<Participants> call, Throwable t) {
                deliver(reference, null, t);
            }

            private void deliver(WeakReference<BoosterCallback> reference, Participants data, Throwable error) {
                BoosterCallback callback = reference.get();
                if (callback != null) {
                    callback.onParticipantsLoaded(data, error);
                }
            }
        });
    }


    /**
     * Both methods default to no-ops, so an implementer overrides only the result it asked for.
     */
    public interface BoosterCallback {

        default void onBoosterGamesLoaded(List<BoosterGame> games, Throwable error) {
        }

        default void onParticipantsLoaded(Participants participants, Throwable error) {
        }
    }
}
