/*
 * Fills the profile header for one user: name, counts, language and gender, biography, avatar, and
 * wallet balances with their visibility rules. bindUser first classifies the user relative to the
 * session with getUserType. It uses that code to decide which owner-only controls appear and
 * passes it on to the view. Wallet sections follow the wallet configuration, and balances come
 * from the supplied wallet list. Failures are logged to Crashlytics and leave the header partly
 * filled.
 */
package com.quariren.android.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.quariren.android.R;
import com.quariren.android.configuration.ConfigurationManager;
import com.quariren.android.engagement.blacklist.BlacklistCache;
import com.quariren.android.engagement.follow.FollowCache;
import com.quariren.android.session.UserSession;
import com.quariren.android.utils.LanguageNameUtils;
import com.quariren.android.widget.UserDetailView;
import com.quariren.sdk.model.User;
import com.quariren.sdk.model.UserStatistics;
import com.quariren.sdk.model.Wallet;

import java.util.List;

public class UserDetailViewHolder extends RecyclerView.ViewHolder {

    private final UserDetailView detailView;

    public UserDetailViewHolder(View itemView) {
        super(itemView);
        detailView = (UserDetailView) itemView.findViewById(R.id.user_detail);
    }

    public void bindUser(User user, UserDetailView.ClickListener listener, List<Wallet> wallets) {
        // The listener is set before the null check, so even a null user leaves the view wired to
        // the given listener.
        detailView.setClickListener(listener);

        if (user == null) return;

        try {
            final int userType = getUserType(user);

            detailView.setName(user.getDisplayName());
            detailView.setEditButtonVisible(userType == 0);

            final UserStatistics counts = user.getStatistics();
            detailView.setStreamsCount(counts.getTotalStreams());
            // Total views here are the sum of live and replay views: 120 and 450 give 570.
            detailView.setTotalViewsCount(counts.getTotalLiveViews() + counts.getTotalVodViews());
            detailView.setFollowersCount(counts.getTotalFollowerUsers());
            detailView.setFollowingsCount(counts.getTotalFollowedUsers());

            detailView.setNameEnabled(false);

            final String language =
                    LanguageNameUtils.getLanguageDisplayName(user.getProfile().getLanguage());
            if (!TextUtils.isEmpty(language)) {
                detailView.setGenderAndLanguageVisible(true);
                detailView.setGenderAndLanguage(language, user.getProfile().getGender());
            } else {
                detailView.setGenderAndLanguageVisible(false);
            }

            final String bio = user.getProfile().getBiography();
            if (!TextUtils.isEmpty(bio)) {
                detailView.setBioVisible(true);
                detailView.setBio(bio);
            } else {
                detailView.setBioVisible(false);
            }

            detailView.setAddStoryVisible(userType == 0);

            boolean topDonorsEnabled = ConfigurationManager.getInstance()
                    .getConfiguration()
                    .getWalletConfiguration()
                    .isEnabled();

            // All three wallet sections start from the configuration flag; coin visibility is then
            // overridden below according to user type.
            detailView.setTopDonorsVisible(topDonorsEnabled);
            detailView.setDiamondsVisible(topDonorsEnabled);
            detailView.setCoinsVisible(topDonorsEnabled);

            double diamondsCount = 0;
            double coinsCount = 0;

            // The wallet block has its own try, so a failure there is logged without skipping the
            // avatar and user type set after it.
            try {
                if (wallets != null) {
                    for (Wallet wallet : wallets) {
                        final String currency = wallet.getCurrency();

                        // Only the "coin" and "gem" currencies are read and any other is ignored.
                        // If a currency appears twice, the later wallet's amount wins.
                        switch (currency) {
                            case "coin":
                                coinsCount = wallet.getAmount();
                                break;
                            case "gem":
                                diamondsCount = wallet.getAmount();
                                break;
                        }
                    }
                }

                detailView.setDiamondsCount(diamondsCount);

                // The coin balance and the earnings row appear only on the signed-in user's own
                // profile, and earnings also require the session user to be a paid broadcaster.
                if (userType == 0) {
                    detailView.setCoinsVisible(topDonorsEnabled);
                    detailView.setCoinsCount(coinsCount);
                    detailView.setEarningsVisible(UserSession.getGraph().getCurrentUser().isIsPaidBroadcaster());
                } else {
                    detailView.setCoinsVisible(false);
                    detailView.setEarningsVisible(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }

            detailView.setAvatar(user.getProfile().getAvatar());
            detailView.setUserType(userType);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    // 0 = current user, 1 = hidden, 2 = followed, 3 = other
    private static int getUserType(User user) {
        // Checks run in priority order, so the session user is never reported as hidden or
        // followed, and a hidden user is reported as hidden even when also followed.
        if (UserSession.isCurrentUser(user)) {
            return 0;
        }

        if (BlacklistCache.getInstance().isHidden(user.getId())) {
            return 1;
        }

        if (FollowCache.getInstance().isFollowing(user.getId())) {
            return 2;
        }

        return 3;
    }
}
