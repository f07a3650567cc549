/*
 * Shows the streams of followed users in a grid with pull-to-refresh. onActivityCreated builds the
 * grid and creates the adapter, giving it the recycler, the swipe layout, the new-live button and
 * this fragment as the click listener; the adapter also handles refresh. onStart redraws any
 * existing rows and records a favorites navigation event. onClick opens the stream behind a tapped
 * item.
 */
package com.quariren.android.fragment.tv;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.crashlytics.android.Crashlytics;
import com.quariren.android.R;
import com.quariren.android.adapter.tv.TvFollowingsRecycleAdapter;
import com.quariren.android.analytics.AnalyticsRegistry;
import com.quariren.android.analytics.event.NavigationEvent;
import com.quariren.android.fragment.BaseContentFragment;
import com.quariren.android.model.Placeholder;
import com.quariren.android.utils.ItemTypes;
import com.quariren.android.utils.StreamNavigator;
import com.quariren.android.widget.BugfixGridLayoutManager;
import com.quariren.android.widget.GridSpacingDecoration;
import com.quariren.sdk.model.StreamEntity;

public class TvFollowingsFragment extends BaseContentFragment implements View.OnClickListener {

	private SwipeRefreshLayout swipeRefreshLayout;

	private View newLiveButton;
	private RecyclerView recyclerView;

	private TvFollowingsRecycleAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Lets this fragment take part in the host's options menu.
		setHasOptionsMenu(true);
	}

	@Override
	public void onStart() {
		super.onStart();

		// The adapter stays null if onActivityCreated returned early without a view, so it is
		// redrawn only when it exists.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}

		AnalyticsRegistry.INSTANCE.getTracker().track(new NavigationEvent(NavigationEvent.Screen.FAVORITES));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_tv_followings, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Returning here leaves every view field and the adapter null.
		if (getView() == null) return;

		newLiveButton = getView().findViewById(R.id.app_new_live_button);

		recyclerView = (RecyclerView) getView().findViewById(R.id.app_recyclerView);
		// The span lookup below shares this value. With 3 columns, a placeholder or full-span item
		// fills 3 cells and any other item fills 1.
		final int columns = getResources().getInteger(R.integer.app_tv_num_columns);
		final BugfixGridLayoutManager layoutManager = new BugfixGridLayoutManager(getContext(), columns);
		// Placeholders and full-span items take the whole row
		layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				// A negative position gets one cell without asking the adapter.
				if (position < 0) return 1;

				// The adapter field is read when the lookup runs, after it is assigned below. Any
				// exception is logged to Crashlytics, and the item falls back to one cell so
				// layout does not fail.
				try {
					Object item = adapter.getItem(position);
					if (item instanceof Placeholder || ItemTypes.isFullSpanItem(adapter.getItem(position))) {
						return columns;
					}
				} catch (Exception e) {
					e.printStackTrace();
					Crashlytics.logException(e);
				}
				return 1;
			}
		});
		recyclerView.setLayoutManager(layoutManager);
		// The spacing uses the same column count resource as the layout manager, so gaps match the
		// grid.
		recyclerView.addItemDecoration(new GridSpacingDecoration(getResources().getDimensionPixelSize(R.dimen.app_tv_divider_size),
				getResources().getInteger(R.integer.app_tv_num_columns)));

		swipeRefreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.app_swipeLayout);

		// Passing this fragment routes item taps to onClick below.
		adapter = new TvFollowingsRecycleAdapter(getActivity(), recyclerView, swipeRefreshLayout, this, newLiveButton);
		recyclerView.setAdapter(null);
		recyclerView.setAdapter(adapter);
		swipeRefreshLayout.setColorSchemeResources(R.color.swipe_loading_0);
		swipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.swipe_loading_background_0);
		// The adapter is the refresh listener, so a pull-to-refresh is handled by the adapter.
		swipeRefreshLayout.setOnRefreshListener(adapter);
	}

	@Override
	public void onClick(View v) {
		// Only the stream item content id is handled; taps on other views do nothing.
		switch (v.getId()) {
			case R.id.streamItemContent:
				// A tag that is not a StreamEntity is ignored. The progress bar is looked up
				// inside the tapped view and passed along with the "favorites" and
				// "fromFollowings" labels.
				if (v.getTag() instanceof StreamEntity) {
					StreamEntity streamEntity = (StreamEntity) v.getTag();

					View progressBar = v.findViewById(R.id.progressBar);
					StreamNavigator.openStream(getActivity(), progressBar, streamEntity, "favorites", "fromFollowings");

				}
				break;
		}
	}
}
