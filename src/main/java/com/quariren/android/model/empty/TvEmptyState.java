/*
 * Builds the TV empty view on the custom base, picking texts by category and language filter. The
 * indicator overlay and smaller margin apply only to the plain case.
 */
package com.quariren.android.model.empty;

import com.quariren.android.R;
import com.quariren.android.api.LanguageApi;

public class TvEmptyState extends CustomEmptyState {

    private final boolean showIcon;

    public TvEmptyState(boolean category) {
        // Category takes priority: true selects category texts whatever the filter; otherwise
        // filter on gives filtered texts, else plain ones.
        super(
                R.drawable.tv_empty_stat,
                category
                        ? R.string.empty_category_tv_sup_tv
                        : LanguageApi.isTvFilterOn()
                            ? R.string.empty_tv_filtered_language_sup_tv
                            : R.string.empty_tv_sup_tv,
                category
                        ? R.string.empty_category_tv_sub_tv
                        : LanguageApi.isTvFilterOn()
                            ? R.string.empty_tv_filtered_language_tv_sub_tv
                            : R.string.empty_tv_sub_tv
        );

        // Derived from the same inputs as the texts; e.g. category false with filter off gives
        // true, while any other combination gives false.
        showIcon = !category && !LanguageApi.isTvFilterOn();
    }

    @Override
    public int getTopMarginRes() {
        // The plain case with the indicator uses the extra-small margin; category or filtered
        // cases use small.
        return showIcon ? R.dimen.empty_margin_xsmall : R.dimen.empty_margin_small;
    }

    @Override
    public int[] getOverlayRes() {
        if (showIcon) {
            // Fourth slot holds the indicator, with zero in the three earlier slots; otherwise the
            // base returns null.
            return new int[]{0, 0, 0, R.drawable.empty_recorder_indicator};
        } else {
            return super.getOverlayRes();
        }
    }

    @Override
    public int getTextSizeRes() {
        return R.dimen.font_size_14sp;
    }
}
