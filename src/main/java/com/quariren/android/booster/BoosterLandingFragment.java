/*
 * Lists booster games in a pull-to-refresh RecyclerView. Loading starts on every resume, on a
 * swipe, and when a banner reports action 1; banner action 0 with a game opens that game. loadData
 * posts a task through lifecycleHelper that shows the spinner and asks BoosterManager for games;
 * the result callback posts a second task that stops the spinner and hands the list to the
 * adapter. Both tasks use swipeRefreshLayout, which is assigned in onCreateView.
 */
package com.quariren.android.booster;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quariren.android.R;
import com.quariren.android.engagement.BoosterManager;
import com.quariren.android.fragment.BaseFragment;
import com.quariren.android.intent.IntentLauncher;
import com.quariren.android.utils.BackgroundTask;
import com.quariren.android.widget.PaddingDecoration;
import com.quariren.sdk.model.BoosterGame;

import java.util.List;

public class BoosterLandingFragment extends BaseFragment {

    /**
     * Created with the fragment rather than the view, so the same adapter and its last list are
     * kept when the view is recreated.
     */
    private final BoosterGameAdapter adapter = new BoosterGameAdapter(new BoosterBannerView.Callback() {
        @Override
        public void onAction(int actionType, BoosterGame game) {
            // Action 0 opens a game only when one is supplied; action 1 reloads whatever the game
            // argument; any other action code does nothing.
            if (0 == actionType && game != null) {
                IntentLauncher.startBoosterGame(BoosterLandingFragment.this, game);
            } else if (1 == actionType) {
                loadData();
            }
        }
    });
    private SwipeRefreshLayout swipeRefreshLayout;

    private final BoosterManager.BoosterCallback gameListener = new BoosterManager.BoosterCallback() {
        @Override
        public void onBoosterGamesLoaded(List<BoosterGame> boosterGames, Throwable error) {
            // Both the success and the failure of a load go through showGames, which is where the
            // spinner is stopped.
            showGames(boosterGames);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_booster_landing, container, false);

        final int spacing = getResources().getDimensionPixelSize(R.dimen.space_medium);

        RecyclerView recycler = (RecyclerView) view.findViewById(R.id.fragment_booster_landing_recycler_ongoing_items);
        recycler.setHasFixedSize(true);
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        recycler.setItemAnimator(new DefaultItemAnimator());
        recycler.addItemDecoration(new PaddingDecoration(0, spacing, spacing, spacing));
        recycler.setAdapter(adapter);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.fragment_booster_landing_progress);
        swipeRefreshLayout.setColorSchemeResources(R.color.swipe_loading_0);
        swipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.swipe_loading_background_0);
        // A swipe starts the same load as onResume; the layout already shows its spinner in that
        // case.
        swipeRefreshLayout.setOnRefreshListener(() -> loadData());

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, including returns from a game started by the banner callback.
        loadData();
    }

    private void loadData() {
        lifecycleHelper.post(new BackgroundTask.NamedTask("requestData") {
            @Override
            public void run() {
                // The guard avoids restarting the spinner when a swipe gesture has already turned
                // it on.
                if (!swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(true);
                }

                BoosterManager.getInstance()
                              .loadBoosterGames(gameListener);
            }
        });
    }

    private void showGames(List<BoosterGame> games) {
        lifecycleHelper.post(new BackgroundTask.NamedTask("renderModel") {
            @Override
            public void run() {
                // Stops the spinner whether loadData or a swipe started it.
                swipeRefreshLayout.setRefreshing(false);

                adapter.setGames(games);
            }
        });
    }

}
