/*
 * Featured live grid built on AbsTvNowFragment: it supplies a TvNowRecycleAdapter fed by the
 * attached data source and countListener, turns on the new-live button, and resets the button
 * margin after setup and after each refresh. On options menu creation it reads the language
 * notification setting and posts a task through the lifecycle helper that either shows a showcase
 * pointing at the activity's language filter or puts a badge on it. Building the showcase marks a
 * refresh pending, so the next return from preferences reloads the grid.
 */
package com.quariren.android.fragment.tv;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.quariren.android.R;
import com.quariren.android.adapter.holder.NoContentViewHolder;
import com.quariren.android.adapter.tv.AbsTvNowRecycleAdapter;
import com.quariren.android.adapter.tv.TvNowRecycleAdapter;
import com.quariren.android.api.LanguageApi;
import com.quariren.android.model.empty.LanguageShowcaseEmptyState;
import com.quariren.android.utils.AppLogger;
import com.quariren.android.utils.BackgroundTask;
import com.quariren.android.widget.BadgeView;

public class TvFeaturedFragment extends AbsTvNowFragment {
    private ShowcaseView showcaseView;
    private BadgeView badgeView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        updateButtonMargin();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // Resetting after each refresh also clears scroll tracking, so the button's resting Y is
        // recaptured on the next scroll.
        updateButtonMargin();
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // The hint check runs on every options menu creation; the showcaseView guards keep repeat
        // runs from stacking showcases.
        showLanguageHint();
    }

    @Override
    protected AbsTvNowRecycleAdapter createAdapter() {
        // The adapter gets whatever data source is attached when onActivityCreated runs, plus
        // countListener, so new counts reach the button.
        return new TvNowRecycleAdapter(this,this,getAdapter(), recyclerView, countListener);
    }

    private void showLanguageHint() {

        int notificationSetting = LanguageApi.getNotificationSetting();
        // Setting 0 only logs, the default setting builds the showcase if none exists yet, and 2
        // shows the badge.
        if (notificationSetting == 0) {

            AppLogger.debug("TvFeaturedFragment", "NOTIFICATION_NONE");

        } else if (notificationSetting == LanguageApi.defaultNotificationSetting && showcaseView == null) {

            AppLogger.debug("TvFeaturedFragment", "NOTIFICATION_SHOWCASE");

            lifecycleHelper.post(new BackgroundTask.NamedTask("NOTIFICATION_SHOWCASE") {

                @Override
                public void run() {

                    // The check is repeated inside the task because several tasks may be queued
                    // before the first one builds the showcase.
                    if (showcaseView != null || getActivity() == null) {
                        return;
                    }

                    // Both the language filter and the toolbar must be present in the activity;
                    // otherwise showcaseView stays null and a later menu creation tries again.
                    if (getActivity().findViewById(R.id.homeFilterLanguage) == null ||
                            (Toolbar) getActivity().findViewById(R.id.app_toolbar) == null) {
                        return;
                    }

                    showcaseView = new ShowcaseView.Builder(getActivity())
                            .setTarget(new ViewTarget(R.id.homeFilterLanguage, getActivity()))
                            .setStyle(R.style.QuarirenShowCaseTheme)
                            .replaceEndButton(R.layout.showcase_languages_end_button)
                            .hideOnTouchOutside()
                            .build();
                    // Places the end button at the bottom center, with button margins on the sides
                    // and top and a separate bottom margin.
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    params.addRule(RelativeLayout.CENTER_HORIZONTAL);

                    // Inflated without attaching, filled with the language empty-state content,
                    // then added to the showcase once its button is set up.
                    View view = LayoutInflater.from(getContext())
                            .inflate(R.layout.empty_placeholder_inverse, showcaseView, false);

                    NoContentViewHolder.bindHolder(new NoContentViewHolder(view),
                            new LanguageShowcaseEmptyState());

                    int margin = (int) getResources().getDimension(R.dimen.button_margin);
                    int bottomMargin = (int) getResources().getDimension(R.dimen.showcase_button_bottom_margin);
                    params.setMargins(margin, margin, margin, bottomMargin);
                    showcaseView.setButtonPosition(params);

                    // The button goes through openPreferences, which hides the showcase first; the
                    // isAdded check skips this once the fragment is detached.
                    showcaseView.overrideButtonClick(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            if (isAdded()) {

                                openPreferences();
                            }
                        }
                    });

                    showcaseView.addView(view);

                    // Marks a refresh pending so the preferences result reloads the grid even when
                    // the result code is not 22.
                    requestRefresh();
                }
            });

        } else if (notificationSetting == 2) {

            AppLogger.debug("TvFeaturedFragment", "NOTIFICATION_BADGE");

            lifecycleHelper.post(new BackgroundTask.NamedTask("NOTIFICATION_BADGE") {
                @Override
                public void run() {
                    if (getActivity() == null) {
                        return;
                    }

                    View filterBtn = getActivity().findViewById(R.id.homeFilterLanguage);
                    if (filterBtn != null) {
                        // The badge is created once and reused; later runs only show it again.
                        if (badgeView == null) {
                            badgeView = new BadgeView(getActivity(), filterBtn);
                            badgeView.setBadgeBackgroundResource(R.drawable.app_tv_filter_badge);
                            badgeView.setBadgeMargin(
                                    (int) getResources().getDimension(
                                            R.dimen.app_tv_filter_badge_margin_horizontal),
                                    getResources().getDimensionPixelOffset(
                                            R.dimen.app_tv_filter_badge_margin_vertical));
                        }
                        badgeView.show();
                    }
                }
            });
        }
    }

    @Override
    protected void openPreferences() {
        // A visible showcase is hidden before the preferences screen starts.
        if (showcaseView != null && showcaseView.isShown()) {
            showcaseView.hide();
        }
        super.openPreferences();
    }

    @Override
    protected boolean showsNewLiveButton() {
        // True, so the base class attaches the scroll listener that moves the new-live button.
        return true;
    }

    @Override
    protected String getSourceTag() {
        // Sent with every stream opened from this grid.
        return "fromTvFeatured";
    }
}
