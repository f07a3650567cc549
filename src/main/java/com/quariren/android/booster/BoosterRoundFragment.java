/*
 * Takes a game and a round from its arguments, binds the game's banner, and asks BoosterManager
 * for the round's participants. The reply is posted through lifecycleHelper and drawn by
 * showParticipants. That method refills the scores list behind the adapter, toggles the column
 * labels and pins the current user's row. The banner's callback feeds back in: a tap opens the
 * rules and the countdown's end reloads the participants.
 */
package com.quariren.android.booster;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.quariren.android.R;
import com.quariren.android.adapter.holder.NoContentViewHolder;
import com.quariren.android.engagement.BoosterManager;
import com.quariren.android.fragment.BaseFragment;
import com.quariren.android.intent.IntentLauncher;
import com.quariren.android.model.empty.BoosterEmptyState;
import com.quariren.android.session.UserSession;
import com.quariren.android.utils.BackgroundTask;
import com.quariren.android.utils.ImageLoader;
import com.quariren.android.utils.StringUtils;
import com.quariren.sdk.model.BoosterGame;
import com.quariren.sdk.model.ParticipantRoundScore;
import com.quariren.sdk.model.Participants;
import com.quariren.sdk.model.Round;

import java.util.ArrayList;
import java.util.List;

/**
 * Leaderboard of one round of a booster game, with the logged in user's own row pinned below.
 */
public class BoosterRoundFragment extends BaseFragment {

    private static final String ARG_GAME = "argGame";
    private static final String ARG_ROUND = "argRound";

    @BindView(R.id.boosterBanner) BoosterBannerView boosterBanner;
    @BindView(R.id.recyclerView) RecyclerView recyclerView;
    @BindView(R.id.progressBar) View progressBar;
    @BindView(R.id.reward) View rewardLabel;
    @BindView(R.id.earned) View earnedLabel;
    @BindView(R.id.userContainer) View userContainer;
    @BindView(R.id.userRank) TextView userRank;
    @BindView(R.id.userAvatar) ImageView userAvatar;
    @BindView(R.id.userName) TextView userName;
    @BindView(R.id.userGems) TextView userGems;
    @BindView(R.id.emptyPlaceholder) View emptyPlaceholder;

    private BoosterGame game;
    private Round round;
    private Unbinder unbinder;
    /**
     * Shared with the adapter and refilled in place, never replaced, so the adapter always sees
     * the current rows.
     */
    private final List<ParticipantRoundScore> scores = new ArrayList<>();
    private final BoosterRoundAdapter adapter = new BoosterRoundAdapter(scores, this::onUserClick);

    /**
     * Kept in a field: BoosterManager holds its callback only weakly.
     */
    private final BoosterManager.BoosterCallback participantsListener = new BoosterManager.BoosterCallback() {
        @Override
        public void onParticipantsLoaded(Participants participants, Throwable error) {
            // The error is not read; only the participants decide what gets drawn.
            lifecycleHelper.post(new BackgroundTask.NamedTask("renderParticipants") {
                @Override
                public void run() {
                    showParticipants(participants);
                }
            });
        }
    };

    /**
     * Game and round travel as Serializable arguments, so a recreated fragment reads them back in
     * onCreate; round may be null.
     */
    public static BoosterRoundFragment newInstance(BoosterGame game, Round round) {
        BoosterRoundFragment fragment = new BoosterRoundFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_GAME, game);
        args.putSerializable(ARG_ROUND, round);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        game = (BoosterGame) getArguments().getSerializable(ARG_GAME);
        round = (Round) getArguments().getSerializable(ARG_ROUND);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_booster_round, container, false);
        unbinder = ButterKnife.bind(this, view);

        boosterBanner.setGame(game);
        boosterBanner.setCallback(this::onBannerAction);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        // The empty state is bound once here and stays hidden until a load result comes back
        // empty.
        NoContentViewHolder.bindHolder(new NoContentViewHolder(emptyPlaceholder), new BoosterEmptyState());
        userContainer.setVisibility(View.GONE);
        emptyPlaceholder.setVisibility(View.GONE);

        // Every newly created view starts a fresh load.
        loadParticipants();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A null unbinder marks the views as gone; showParticipants checks it to drop replies that
        // arrive later.
        unbinder.unbind();
        unbinder = null;
    }

    /**
     * Action 0 (a tap on the banner) opens the rules, action 1 (the game ended) reloads.
     */
    private void onBannerAction(int actionType, BoosterGame game) {
        if (0 == actionType) {
            new BoosterGameRules().showRules(getContext(), game);
        } else if (1 == actionType) {
            loadParticipants();
        }
    }

    /**
     * Rows carrying a Long tag open that user's detail; other views are ignored.
     */
    private void onUserClick(View view) {
        if (view.getTag() instanceof Long) {
            IntentLauncher.startUserDetail(view.getContext(), (Long) view.getTag(), "booster");
        }
    }

    private void loadParticipants() {
        // Without a round no request is made and the empty state shows at once, so the spinner
        // never appears.
        if (round == null) {
            showParticipants(null);
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        BoosterManager.getInstance().loadParticipants(round.getId(), participantsListener);
    }

    /**
     * A failed load shows the empty state like a round without participants.
     */
    private void showParticipants(Participants participants) {
        if (unbinder == null) {
            return;
        }
        progressBar.setVisibility(View.GONE);
        // Cleared first so a reload replaces rows rather than appending; null participants or null
        // data leave the list empty.
        scores.clear();
        if (participants != null && participants.getData() != null) {
            scores.addAll(participants.getData());
        }
        adapter.notifyDataSetChanged();
        emptyPlaceholder.setVisibility(scores.isEmpty() ? View.VISIBLE : View.GONE);

        // A label shows if any row has that value; for example, one rewarded row among ten shows
        // the reward column. If several rows match the current user, the last one is pinned.
        boolean hasScore = false;
        boolean hasReward = false;
        ParticipantRoundScore own = null;
        for (ParticipantRoundScore score : scores) {
            hasScore |= score.getScoreValue() != null;
            hasReward |= score.getRewardValue() != null;
            if (score.getUser() != null && UserSession.isCurrentUserId(score.getUser().getId())) {
                own = score;
            }
        }
        earnedLabel.setVisibility(hasScore ? View.VISIBLE : View.GONE);
        rewardLabel.setVisibility(hasReward ? View.VISIBLE : View.GONE);
        bindOwnScore(own);
    }

    private void bindOwnScore(ParticipantRoundScore score) {
        // The current user is not among the participants, so no row is pinned.
        if (score == null) {
            userContainer.setVisibility(View.GONE);
            return;
        }
        userContainer.setVisibility(View.VISIBLE);
        // A missing position leaves the rank blank.
        userRank.setText(score.getPosition() != null ? StringUtils.formatNumber(score.getPosition()) : "");
        userName.setText(score.getUser().getDisplayName());
        // The reward is preferred over the score; for example, no reward and a score of 12.5 shows
        // the score, and when neither is set the field stays blank.
        final Float gems = score.getRewardValue() != null ? score.getRewardValue() : score.getScoreValue();
        userGems.setText(gems != null ? StringUtils.formatFloat(gems) : "");
        // Any null along the user, profile and avatar chain throws; catching it leaves the rest of
        // the row bound without an avatar.
        try {
            ImageLoader.loadImage(userAvatar, score.getUser().getProfile().getAvatar().getSmallSquare(), 3);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
