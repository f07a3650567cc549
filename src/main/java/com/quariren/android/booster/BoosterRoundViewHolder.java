/*
 * Renders one participant's row in a round ranking: rank badge, avatar, name, earned score and
 * reward. The constructor inflates the row, binds the annotated fields through ButterKnife and
 * sets the shared click listener; bind fills the fields for a score and tags the row with the
 * user's id, which the listener receives through the clicked view. Ranks 1 to 3 get a gold, silver
 * or bronze star with small white text; other ranks get plain dark grey text.
 */
package com.quariren.android.booster;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.quariren.android.R;
import com.quariren.android.utils.ImageLoader;
import com.quariren.android.utils.StringUtils;
import com.quariren.sdk.model.ParticipantRoundScore;

class BoosterRoundViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.list_item_booster_round_rank)
    TextView rank;
    @BindView(R.id.list_item_booster_round_avatar)
    ImageView avatar;
    @BindView(R.id.list_item_booster_round_name)
    TextView name;
    @BindView(R.id.list_item_booster_round_earned)
    TextView earned;
    @BindView(R.id.list_item_booster_round_reward)
    TextView reward;
    @BindView(R.id.list_item_booster_round)
    View content;

    BoosterRoundViewHolder(ViewGroup parent, View.OnClickListener listener) {
        super(LayoutInflater.from(parent.getContext())
                                          .inflate(R.layout.item_booster_round, parent, false));
        // Must run before content is used, since the annotated fields are only assigned by this
        // call.
        ButterKnife.bind(this, itemView);
        content.setOnClickListener(listener);
    }

    void bind(ParticipantRoundScore score, int position) {
        // If a step throws, for example on a user without a profile or avatar, the exception goes
        // to Crashlytics and is swallowed; fields set before that step hold the new score, later
        // ones keep what an earlier bind of this recycled holder left.
        try {
            content.setTag(score.getUser().getId());
            name.setText(score.getUser().getDisplayName());
            setRank(rank, score.getPosition());
            setNullableValue(earned, score.getScoreValue());
            setNullableValue(reward, score.getRewardValue());
            ImageLoader.loadImage(avatar, score.getUser().getProfile().getAvatar().getSmallSquare(), 3);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Null hides the view; a value is formatted and the view made visible again, which matters
     * because a recycled holder may have been hidden for an earlier null. For example, earned null
     * and reward 12.5 hide earned and show the formatted 12.5 in reward.
     */
    private static void setNullableValue(TextView value, Float score) {
        if (score == null) {
            value.setVisibility(View.GONE);
        } else {
            value.setText(StringUtils.formatFloat(score));
            value.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Every branch sets background, color and size, so a recycled row never keeps styling from an
     * earlier rank. For example, position 2 gives a silver star with white 9sp text, and position
     * 4 gives no background with dark grey 12sp text.
     */
    private static void setRank(TextView rank, int position) {
        rank.setText(StringUtils.formatNumber(position));
        if (position == 1) {
            rank.setBackgroundResource(R.drawable.ic_booster_rank_star_gold_20dp);
            rank.setTextColor(ContextCompat.getColor(rank.getContext(), R.color.white));
            rank.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
        } else if (position == 2) {
            rank.setBackgroundResource(R.drawable.ic_booster_rank_star_silver_20dp);
            rank.setTextColor(ContextCompat.getColor(rank.getContext(), R.color.white));
            rank.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
        } else if (position == 3) {
            rank.setBackgroundResource(R.drawable.ic_booster_rank_star_bronze_20dp);
            rank.setTextColor(ContextCompat.getColor(rank.getContext(), R.color.white));
            rank.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
        } else {
            rank.setBackground(null);
            rank.setTextColor(ContextCompat.getColor(rank.getContext(), R.color.dark_grey));
            rank.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        }
    }

}
