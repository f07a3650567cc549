/*
 * Lets the user pick a place from a searchable list and returns it to the target fragment through
 * onActivityResult, as JSON under BUNDLE_STREAM_PLACE, or an empty string when none is chosen.
 * Search text is kept in query and applied to the adapter by a MSG_QUERY_UPDATE message. That
 * message is sent at once on resume and submit, and 2000 ms after each text change.
 * MSG_SELECTED_PLACE_UPDATE redraws the checked label showing the current place. Views are bound
 * in onCreateView; onActivityCreated then runs onInitialize with saved state or arguments to build
 * the adapter and restore place and query.
 */
package com.quariren.android.fragment.recorder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.quariren.android.R;
import com.quariren.android.adapter.PlaceListAdapter;
import com.quariren.android.adapter.RefreshHost;
import com.quariren.android.adapter.holder.NoContentViewHolder;
import com.quariren.android.analytics.AnalyticsRegistry;
import com.quariren.android.analytics.event.NavigationEvent;
import com.quariren.android.fragment.BaseInitFragment;
import com.quariren.android.json.JsonUtils;
import com.quariren.android.model.empty.LocationsEmptyState;
import com.quariren.android.model.places.Place;
import com.quariren.android.utils.KeyboardUtils;
import com.quariren.android.utils.ViewAnimations;

public class TagPlaceFragment extends BaseInitFragment implements Handler.Callback, View.OnLongClickListener,
		AdapterView.OnItemClickListener, RefreshHost {

	/**
	 * Same key for the place in saved state, arguments and the result intent.
	 */
	private static final String BUNDLE_STREAM_PLACE = "com.quariren.android.BUNDLE_STREAM_PLACE";
	private static final String BUNDLE_SEARCH_VIEW_QUERY = "com.quariren.android.BUNDLE_SEARCH_VIEW_QUERY";
	/**
	 * Holds the adapter's own query, which createAdapter restores; it is stored apart from the
	 * search-box text.
	 */
	private static final String BUNDLE_PICKER_RESULTS = "com.quariren.android.BUNDLE_PICKER_RESULTS";

	private static final int MSG_QUERY_UPDATE = 3;
	private static final int MSG_SELECTED_PLACE_UPDATE = 10;
	/**
	 * Messages sent through this handler are queued, so search and label updates run after the
	 * current callback returns.
	 */
	private Handler handler = new Handler(this);

	@BindView(R.id.view_toolbar)
	Toolbar toolbar;
	@BindView(android.R.id.text1)
	CheckedTextView selectionTv;
	@BindView(R.id.app_swipeLayout)
	SwipeRefreshLayout swipeLayout;
	@BindView(android.R.id.list)
	ListView listView;
	@BindView(android.R.id.empty)
	View emptyView;

	private Unbinder unbinder;
	private Place selectedPlace;

	private PlaceListAdapter adapter;

	private String query;
	private SearchView searchView;
	private MenuItem searchMenuItem;

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			case MSG_QUERY_UPDATE: {
				// Removing queued duplicates collapses bursts of typing. For example, keystrokes
				// at 0, 500 and 1000 ms queue updates for 2000, 2500 and 3000 ms; the first to run
				// searches the current text and cancels the other two.
				handler.removeMessages(MSG_QUERY_UPDATE);
				adapter.search(query);
				return true;
			}
			case MSG_SELECTED_PLACE_UPDATE: {
				// The label is shown only when it is hidden and hidden only when it is visible, so
				// repeated updates don't replay the animation; its text is set either way, empty
				// when nothing is selected.
				if (selectedPlace != null) {
					if (selectionTv.getVisibility() != View.VISIBLE) {
						selectionTv.setChecked(true);
						ViewAnimations.show(selectionTv);
					}
				} else {
					if (selectionTv.getVisibility() == View.VISIBLE) {
						selectionTv.setChecked(false);
						ViewAnimations.hide(selectionTv);
					}
				}
				selectionTv.setText((selectedPlace != null) ? selectedPlace.getName() : "");
				return true;
			}
		}
		return false;
	}

	@OnClick(android.R.id.text1)
	public void onSelectedPlaceRemoveClick() {
		restoreSelectedPlace(null);
		if (getTargetFragment() != null) {
			getTargetFragment().onActivityResult(getTargetRequestCode(),
					Activity.RESULT_OK, buildResultIntent());
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView has bound the views. Saved state takes precedence over
		// arguments, so a first launch can preset the place, query and picker query under the same
		// keys.
		onInitialize(savedInstanceState == null ? getArguments() : savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
		AnalyticsRegistry.INSTANCE.getTracker().track(new NavigationEvent(NavigationEvent.Screen.TAG_A_PLACE));
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.search_menu, menu);
		searchMenuItem = menu.findItem(R.id.action_search);
		searchView = (SearchView) searchMenuItem.getActionView();
		// Without a SearchView from the menu item, search is not wired up at all.
		if (searchView != null) {
			searchView.setImeOptions(EditorInfo.IME_ACTION_SEARCH | EditorInfo.IME_FLAG_NO_EXTRACT_UI); // set searchView action button as "Search" instead of "Enter" or NL
			searchView.setIconifiedByDefault(true);
			searchView.setSubmitButtonEnabled(true);
			searchView.setQueryHint(getString(R.string.app_search_view_query_hint));
			searchView.setOnQueryTextListener(queryListener);
			searchView.setOnQueryTextFocusChangeListener(this::onSearchFocusChanged);
			// Posted so the query is applied on a later pass of the message loop, once this setup
			// is finished.
			searchView.post(this::applySearchQuery);

			if (searchView.findViewById(R.id.search_close_btn) != null) {
				// Replaces the close button's own handling with closeClickListener, which
				// collapses the search view.
				searchView.findViewById(R.id.search_close_btn).setOnClickListener(closeClickListener);
			}
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * The fullscreen flag is re-added on any focus change, whether focus is gained or lost.
	 */
	private void onSearchFocusChanged(@SuppressWarnings("unused") View view, boolean hasFocus) {
		if (getActivity() != null) {
			getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	private void applySearchQuery() {
		// A null or empty query leaves the search view iconified.
		if (TextUtils.isEmpty(query)) {
			return;
		}
		// The false argument sets the text without submitting it.
		searchView.setQuery(query, false);
		searchView.setIconified(false);
		searchView.requestFocus();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_app_recorder_locations, container, false);
		unbinder = ButterKnife.bind(this, rootView);
		setupToolbar();
		setupViews();
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Nulls the bound view fields and removes the label's click listener.
		unbinder.unbind();
	}

	private void setupViews() {
		swipeLayout.setColorSchemeResources(R.color.swipe_loading_0);
		swipeLayout.setProgressBackgroundColorSchemeResource(R.color.swipe_loading_background_0);
		// Refresh colours are set, but pulling is disabled and setRefreshing ignores requests.
		swipeLayout.setEnabled(false);

		NoContentViewHolder.bindHolder(new NoContentViewHolder(emptyView), new LocationsEmptyState());
		// emptyView, filled with the locations empty state, is shown whenever the adapter has no
		// rows.
		listView.setEmptyView(emptyView);
		listView.setOnItemClickListener(this);
		// This listener is on the ListView itself, not its rows, and consumes long presses there.
		listView.setOnLongClickListener(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			case android.R.id.home:
				// emulate back key in toolbar home button
				if (getTargetFragment() != null) {
					getTargetFragment().onActivityResult(getTargetRequestCode(),
							Activity.RESULT_CANCELED, buildResultIntent());
				}
				if (getActivity() != null) {
					getActivity().onBackPressed();
				}
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		KeyboardUtils.hideKeyboard(getActivity(), new View[]{listView});
	}

	@Override
	public void onResume() {
		super.onResume();

		// auto search query with the saved or list all places
		handler.obtainMessage(MSG_QUERY_UPDATE).sendToTarget();

		// The adapter is null until onInitialize has run.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Each entry is saved only when present, so onInitialize falls back to empty-string
		// defaults for missing ones.
		if (selectedPlace != null) {
			outState.putString(BUNDLE_STREAM_PLACE, JsonUtils.toJson(selectedPlace));
		}

		if (!TextUtils.isEmpty(query)) {
			outState.putString(BUNDLE_SEARCH_VIEW_QUERY, query);
		}

		if (adapter != null && adapter.hasQuery()) {
			outState.putString(BUNDLE_PICKER_RESULTS, adapter.getQuery());
		}
	}

	/**
	 * Only stores the text; the adapter sees it when a MSG_QUERY_UPDATE message is handled.
	 */
	public void setQuery(String query) {
		this.query = query;
	}

	private SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
		@Override
		public boolean onQueryTextChange(String newText) {
			setQuery(newText);
			// Each change queues another delayed update rather than restarting a timer;
			// handleMessage collapses them.
			handler.sendMessageDelayed(handler.obtainMessage(MSG_QUERY_UPDATE), 2000);
			return true;
		}

		@Override
		public boolean onQueryTextSubmit(String query) {
			searchView.clearFocus();
			// Collapsing clears the text, which reports an empty query; the submitted one is set
			// after it.
			searchMenuItem.collapseActionView();

			setQuery(query);
			// Sent without delay, so the submitted text is searched at once and pending delayed
			// updates are dropped.
			handler.obtainMessage(MSG_QUERY_UPDATE).sendToTarget();

			if (getActivity() != null) {
				getActivity().closeOptionsMenu();
			}
			return true;
		}
	};

	private View.OnClickListener closeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (searchView != null) {
				searchView.onActionViewCollapsed();
			}
		}
	};

	@Override
	public boolean onLongClick(View view) {
		// Returning true marks the long press as handled, so no other handler reacts to it.
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		// The row's object becomes the selection and is reported as RESULT_OK before the screen is
		// left.
		selectedPlace = (Place) adapterView.getItemAtPosition(i);

		if (getTargetFragment() != null) {
			getTargetFragment().onActivityResult(getTargetRequestCode(),
					Activity.RESULT_OK, buildResultIntent());
		}
		if (getActivity() != null) {
			getActivity().onBackPressed();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed so that onCreateOptionsMenu is called and builds the search view.
		super.setHasOptionsMenu(true);
	}

	@Override
	protected void onInitialize(Bundle savedInstanceState) {
		// Needs the bound list view, so it does nothing before the view exists.
		if (getView() == null) {
			return;
		}

		// restore last state
		adapter = createAdapter(savedInstanceState != null ?
				savedInstanceState.getString(BUNDLE_PICKER_RESULTS, "") : "");
		// The adapter is seeded with the saved picker query, or with an empty string when there is
		// no state.
		listView.setAdapter(adapter);
		// ListView's built-in filtering is off; searching goes through adapter.search instead.
		listView.setTextFilterEnabled(false);

		// restore selected place & query
		restoreSelectedPlace(savedInstanceState != null ?
				savedInstanceState.getString(BUNDLE_STREAM_PLACE, "") : "");
		// This only stores the query; the search itself runs when onResume sends MSG_QUERY_UPDATE.
		setQuery(savedInstanceState != null ?
				savedInstanceState.getString(BUNDLE_SEARCH_VIEW_QUERY, "") : "");
	}

	@Override
	public SwipeRefreshLayout getSwipeRefreshLayout() {
		return swipeLayout;
	}

	@Override
	public void setRefreshing(boolean isRefreshing) {
		// no-op
	}

	/**
	 * Create a new list items adapter for places.
	 *
	 * @param query default query to restore list states and search keyword
	 * @return {@link PlaceListAdapter}
	 */
	private PlaceListAdapter createAdapter(String query) {
		// The adapter's setQuery returns the adapter, so the restored query is applied in the same
		// expression.
		return new PlaceListAdapter(getActivity(), this, 0).setQuery(query);
	}

	private Intent buildResultIntent() {
		// An empty string, not a missing extra, means that no place was chosen.
		return new Intent().putExtra(BUNDLE_STREAM_PLACE,
				(selectedPlace != null ? JsonUtils.toJson(selectedPlace) : ""));
	}

	private void restoreSelectedPlace(String selectedPlaceJson) {
		// Null, empty or unparsable JSON all leave no selection; in every case the label is then
		// refreshed through the handler.
		try {
			selectedPlace = TextUtils.isEmpty(selectedPlaceJson) ? null :
					JsonUtils.fromJson(selectedPlaceJson, Place.class);
		} catch (Exception e) {
			selectedPlace = null;
		}
		handler.obtainMessage(MSG_SELECTED_PLACE_UPDATE).sendToTarget();
	}

	private void setupToolbar() {
		toolbar.setTitle(R.string.nl_locations_title);
		// Only an AppCompatActivity can take the toolbar as its action bar; in other activities
		// the toolbar just shows the title.
		if (getActivity() instanceof AppCompatActivity) {
			((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
			ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
			if (actionBar != null) {
				// The up arrow's clicks arrive in onOptionsItemSelected as android.R.id.home.
				actionBar.setDisplayHomeAsUpEnabled(true);
			}
		}
	}
}
