/*
 * Chooses search empty-view resources once at construction, based on whether a query was given.
 * With a query it shows no-result resources; without one it reuses the account followers icon,
 * title and subtitle. Other items are zero or empty arrays.
 */
package com.quariren.android.model.empty;

import android.text.TextUtils;

import com.quariren.android.R;

public class SearchEmptyState implements EmptyState {

    private final boolean hasQuery;

    /**
     * Only the emptiness of the query is kept, not its text; null and "" both count as no query.
     */
    public SearchEmptyState(String query) {
        hasQuery = !TextUtils.isEmpty(query);
    }

    @Override
    public int getIconRes() {
        // Each of the three getters branches on the same flag, so icon, title and subtitle always
        // come from one matching set.
        return hasQuery ? R.drawable.ic_no_search_result : R.drawable.empty_followers_following;
    }

    @Override
    public int getTitleRes() {
        return hasQuery ? R.string.user_search_no_result_title : R.string.empty_account_followers_sup_tv;
    }

    @Override
    public int getSubtitleRes() {
        return hasQuery ? R.string.user_search_no_result_text : R.string.empty_account_followers_sub_tv;
    }

    @Override
    public int[] getOverlayRes() {
        return new int[0];
    }

    @Override
    public int[] getAnimationRes() {
        return new int[0];
    }

    @Override
    public int getSecondaryTextRes() {
        return 0;
    }

    @Override
    public int getButtonTextRes() {
        return 0;
    }

    @Override
    public int getTopMarginRes() {
        return 0;
    }

    @Override
    public int getTextSizeRes() {
        return 0;
    }
}
