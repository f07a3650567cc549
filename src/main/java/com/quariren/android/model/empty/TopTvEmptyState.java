/*
 * Builds the top TV empty view on the custom base: a fixed icon, with title and subtitle chosen by
 * whether the TV language filter is on. A flag adds an indicator overlay, and margin and text size
 * are fixed.
 */
package com.quariren.android.model.empty;

import com.quariren.android.R;
import com.quariren.android.api.LanguageApi;

public class TopTvEmptyState extends CustomEmptyState {

    private final boolean showIcon;

    public TopTvEmptyState(boolean showIcon) {
        // The filter state is read twice here, once per text, and only at construction; later
        // filter changes don't affect an existing instance.
        super(
                R.drawable.tv_empty_stat,
                LanguageApi.isTvFilterOn()
                        ? R.string.empty_top_filtered_language_sup_tv
                        : R.string.empty_top_sup_tv,
                LanguageApi.isTvFilterOn()
                        ? R.string.empty_top_filtered_language_sub_tv
                        : R.string.empty_top_sub_tv
        );

        this.showIcon = showIcon;
    }

    @Override
    public int[] getOverlayRes() {
        if (showIcon) {
            // The indicator sits in the fourth slot, with zero in the three earlier slots.
            return new int[]{0,0,0, R.drawable.empty_recorder_indicator};
        } else {
            return super.getOverlayRes();
        }
    }

    @Override
    public int getTopMarginRes() {
        return R.dimen.empty_margin_zero;
    }

    @Override
    public int getTextSizeRes() {
        return R.dimen.font_size_14sp;
    }
}
