/*
 * Searches users as the query text changes and loads more results as the list scrolls. Each
 * keystroke reschedules a delayed search. A search resets the paging offset, bumps a generation
 * counter and replaces the list with the first page. Once the last item is visible and enough
 * items are loaded, the scroll listener requests the next page of 100 and appends it, unless a
 * newer search started meanwhile. requestUsers sets a loading flag and the callbacks clear it;
 * while it is set, no page request starts.
 */
package com.quariren.android.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quariren.android.R;
import com.quariren.android.adapter.UserListAdapter;
import com.quariren.android.intent.IntentLauncher;
import com.quariren.android.session.UserSession;
import com.quariren.domain.repository.UserRepository2;
import com.quariren.sdk.model.User;
import com.quariren.sdk.model.UserListResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserSearchFragment extends BaseFragment
        implements SearchView.OnQueryTextListener, UserListAdapter.UserSelectionListener {

  /**
   * Offset of the next page. It starts at 100, the size of each later page, and grows by 100 per
   * appended page. For example, with 100 results, paging requests from 100. If that page brings
   * 40, the total of 140 is below 200 and paging stops.
   */
  private Long nextOffset = 100L;
  private boolean loading = false;
  /**
   * Incremented by each search, so a page callback can tell whether it belongs to the current
   * query.
   */
  private int searchGeneration = 0;

  private Handler handler;
  private Runnable pendingSearch;

  private LinearLayoutManager layoutManager;

  private SearchView searchView;

  @BindView(R.id.app_recyclerview) RecyclerView recyclerView;

  @BindView(R.id.searchEmptyListContainer) LinearLayout emptyViewContainer;

  @BindView(R.id.app_progress) FrameLayout progressBar;

  private UserListAdapter adapter;

  private UserRepository2 repository = UserRepository2.Factory.create(UserSession.getGraph());

  @Override
  public void onCreate( Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
    // Created on the thread running onCreate, the main thread, and used to debounce searches.
    handler = new Handler();
    // Created with the fragment rather than the view, so it survives view recreation.
    adapter = new UserListAdapter<>(this);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_user_search, container, false);
    ButterKnife.bind(this, rootView);
    return rootView;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    recyclerView.setHasFixedSize(true);
    layoutManager = new LinearLayoutManager(getActivity());
    recyclerView.setLayoutManager( layoutManager );
    // The scroll listener drives paging and is removed again in onDestroyView.
    recyclerView.addOnScrollListener( scrollListener );
    recyclerView.setAdapter(adapter);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.menu_searchview, menu);

    // Get the SearchView and configure it
    searchView = (SearchView) menu.findItem(R.id.menuSearchView).getActionView();
    ((LinearLayout.LayoutParams)searchView.findViewById(R.id.search_edit_frame).getLayoutParams()).leftMargin = 0;
    searchView.findViewById(R.id.search_src_text).setPadding(0, 0, 0, 0);
    // Opens the field expanded and ready for typing rather than as a search icon.
    searchView.setIconified(false);
    searchView.onActionViewExpanded();
    searchView.findViewById(R.id.search_plate).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.material_background_transparent));
    searchView.setOnQueryTextListener(this);
    searchView.setQueryHint(getString(R.string.app_search_view_query_hint));
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Detaches the paging listener from the recycler whose view is being destroyed.
    recyclerView.removeOnScrollListener( scrollListener );
  }

  @Override
  public boolean onQueryTextChange(final String query) {

    // Cancel pending search request if any.
    handler.removeCallbacks(pendingSearch);

    // Start a new search request for given query, delayed by 200 ms.
    pendingSearch = () -> search(query);
    // Typing "abc" within 200 ms cancels the searches for "a" and "ab", so only "abc" is
    // requested.
    handler.postDelayed( pendingSearch, 200);

    return true;
  }
  /**
   * Requests users from API that matches given query and updates the user interface.
   *
   * @param query Query to search users by.
   */
  private void search(String query) {
    nextOffset = 100L; // Reset offset to start from the beginning.
    // Marks pages requested for earlier queries as stale.
    searchGeneration++;
    requestUsers(query, null, null, new Callback<UserListResponseBody>() {
              /**
               * Callback for search request.
               */
      @Override
      public void onResponse(Call<UserListResponseBody> call, Response<UserListResponseBody> response) {
        // Ignores results once the fragment is detached, since the bound views may be gone.
        if (!isAdded()) {
          return;
        }

        setLoading(false);
        if (response.isSuccessful() && response.body() != null) {
          // Replaces the list rather than appending. The empty view shows when the data is null or
          // empty.
          adapter.setItems(response.body().getData());
          emptyViewContainer.setVisibility(
            (response.body().getData() == null || response.body().getData().isEmpty())
              ? View.VISIBLE
              : View.GONE
          );
        } else {
          showToastRes(R.string.an_error_occurred);
        }
      }

      @Override
      public void onFailure(Call<UserListResponseBody> call, Throwable t) {
        if (!isAdded()) {
          return;
        }

        setLoading(false);
        // Cancelled calls fail silently, and any other failure shows an error.
        if (!call.isCanceled()) {
          showToastRes(R.string.an_error_occurred);
        }
      }
    });
  }

  /**
   * Fetch users from API that matches given search query. Use the callback to handle results.
   *
   * @param query To search users by.
   * @param offset Response offset.
   * @param limit Maximum number of users to return.
   * @param callback Callback to handle results.
   */
  private void requestUsers(String query, Long offset, Long limit, Callback<UserListResponseBody> callback) {
    // Set before the call so the scroll listener does not start another page meanwhile.
    setLoading(true);

    repository.searchUsers(query, offset, limit, ( callback ) );
  }

  @Override
  public boolean onQueryTextSubmit(String query) {
    // Returning false leaves submit to the SearchView's default handling, since searching already
    // happens on text change.
    return false;
  }


  /* Helpers */

  /**
   * Sets the loading progress bar visibility.
   */
  private void setLoading(boolean loading) {
    this.loading = loading;

    progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
  }


  /* Delegates */

  @Override
  public void onUserSelected(User user) {
      // Opens the selected user's detail screen, passing "search" as the launch source.
      IntentLauncher.startUserDetail( getActivity(), user.getId(), "search" );
  }


  /* Callbacks */

  private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
      super.onScrolled(recyclerView, dx, dy);

      final int visibleItems = layoutManager.getChildCount();
      final int totalItems = layoutManager.getItemCount();
      final int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

      // Fires when the last item is visible and no request is pending. firstVisibleItem is -1 when
      // nothing is laid out, which blocks paging on an empty list.
      if (!loading && (visibleItems + firstVisibleItem) >= totalItems && firstVisibleItem >= 0) {
        // A total below nextOffset means the last page came back short, so there is nothing more
        // to fetch.
        if (totalItems >= nextOffset) { // We can request more items.
          final int generation = searchGeneration;
          // Reads the SearchView's current text, so onCreateOptionsMenu must have run. The
          // generation is captured to spot replies for older queries.
          requestUsers(searchView.getQuery().toString(), nextOffset, 100L, new Callback<UserListResponseBody>() {
            @Override
            public void onResponse(Call<UserListResponseBody> call, Response<UserListResponseBody> response) {
              // A page belonging to an earlier query is dropped.
              if (generation != searchGeneration) {
                return;
              }
              setLoading(false);
              if (response.isSuccessful() && response.body() != null) {
                adapter.addItems(response.body().getData());
                // Advanced only on success, so a failed page is requested again on the next
                // qualifying scroll.
                nextOffset += 100L;
              } else {
                showToastRes(R.string.an_error_occurred);
              }
            }

            @Override
            public void onFailure(Call<UserListResponseBody> call, Throwable t) {
              // Failures clear loading without advancing the offset.
              setLoading(false);
              showToastRes(R.string.an_error_occurred);
            }
          });
        }
      }
    }

  };

}
