/*
 * Popular tab of the top board: provides TvTopBoardFragment with a TvTopRecycleAdapter and records
 * a POPULAR navigation event on each start.
 */
package com.quariren.android.fragment.tv;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quariren.android.adapter.tv.AbsTvTopRecycleAdapter;
import com.quariren.android.adapter.tv.TvTopRecycleAdapter;
import com.quariren.android.analytics.AnalyticsRegistry;
import com.quariren.android.analytics.event.NavigationEvent;

public class TvPopularFragment extends TvTopBoardFragment {

	public static TvPopularFragment newInstance() {
		return new TvPopularFragment();
	}

	@Override
	protected AbsTvTopRecycleAdapter createAdapter(Activity activity, RecyclerView rv, SwipeRefreshLayout swipeLayout,
												   View.OnClickListener streamItemListener) {
		// Builds the adapter from getActivity() and this fragment, with both boolean options
		// false.
		return new TvTopRecycleAdapter(getActivity(), rv, swipeLayout, this, false, false);
	}

	@Override
	public void onStart() {
		super.onStart();

		// Runs on every start of the fragment, not only the first.
		AnalyticsRegistry.INSTANCE.getTracker().track(new NavigationEvent(NavigationEvent.Screen.POPULAR));
	}
}
