/*
 * Shows a selectable list in a RecyclerView with pull-to-refresh, and keeps the selected ids
 * across state saves as a long array in the Bundle. onInitialize builds the WhiteListAdapter from
 * the session user id and the ids read from the bundle. It passes this fragment to the adapter as
 * its callback, so onLoadingChanged drives the refresh spinner. The adapter field stays null until
 * that succeeds, which is why every method checks it first. Subclasses must call setUp to wire the
 * swipe gesture, and must supply createShareIntent.
 */
package com.quariren.android.fragment.recorder;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import butterknife.BindView;

import com.quariren.android.R;
import com.quariren.android.adapter.recorder.whitelist.SelectionUtils;
import com.quariren.android.adapter.recorder.whitelist.WhiteListAdapter;
import com.quariren.android.adapter.recorder.whitelist.WhiteListCallback;
import com.quariren.android.session.UserSession;
import com.quariren.android.fragment.BaseInitFragment;

import java.util.Collection;
import java.util.Collections;

/**
 * Base share fragment showing a selectable white list in a swipe-to-refresh list.
 */
public abstract class AbstractShareFragment extends BaseInitFragment implements SwipeRefreshLayout.OnRefreshListener, WhiteListCallback,
        ShareMoreClickListener {

    /**
     * Key shared by saveWhiteList, which writes the selection through the adapter, and
     * readWhiteList, which reads it back as a long array; both must use the same key.
     */
    private static final String BUNDLE_STREAM_WHITE_LIST = "com.quariren.android.BUNDLE_STREAM_WHITE_LIST";

    /**
     * The binding class finds this view as optional, so it may be null; callers check it before
     * use.
     */
    @BindView(R.id.app_recyclerView)
    RecyclerView recyclerView;

    @BindView(R.id.app_swipeLayout)
    SwipeRefreshLayout swipeRefreshLayout;

    @BindView(R.id.view_toolbar)
    Toolbar toolbar;

    /**
     * Stays null if onInitialize returns early, so each method below treats a null adapter as
     * "nothing loaded".
     */
    WhiteListAdapter whiteListAdapter;

    public static Collection<Long> readWhiteList(final Bundle bundle) {
        // A null bundle and a bundle without the key both pass null on to
        // SelectionUtils.toCollection.
        final long[] whiteList = bundle == null ? null : bundle.getLongArray(BUNDLE_STREAM_WHITE_LIST);
        return SelectionUtils.toCollection(whiteList);
    }

    @Override
    public void onRefresh() {
        // A swipe that comes before the adapter exists is ignored.
        if (whiteListAdapter == null)
            return;
        whiteListAdapter.loadFirstPage();
    }

    /**
     * This fragment is passed in as the adapter's callback, together with the ids read from the
     * bundle.
     */
    WhiteListAdapter createAdapter(final Long userId, final Bundle bundle) {
        return new WhiteListAdapter(userId, this, readWhiteList(bundle));
    }

    @Override
    public void onLoadingChanged(final boolean isLoading) {
        if (swipeRefreshLayout != null)
            swipeRefreshLayout.setRefreshing(isLoading);
    }

    @Override
    protected void onInitialize(final Bundle bundle) {
        final FragmentActivity activity = getActivity();
        final Long userId = UserSession.getGraph().getUserId();
        // Without a session user id or an attached activity no adapter is created, and the list
        // stays empty.
        if (userId == null || activity == null)
            return;
        if (recyclerView == null)
            return;

        whiteListAdapter = createAdapter(userId, bundle);
        recyclerView.setAdapter(whiteListAdapter);
    }

    /**
     * Nothing in this class calls it; the swipe gesture stays unwired until a subclass calls
     * setUp.
     */
    protected void setUp() {
        setupSwipeRefresh();
    }

    private void setupSwipeRefresh() {
        if (swipeRefreshLayout == null)
            return;
        swipeRefreshLayout.setEnabled(true);
        swipeRefreshLayout.setColorSchemeResources(R.color.swipe_loading_0);
        swipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.swipe_loading_background_0);
        // Registering this fragment makes a pull gesture call onRefresh.
        swipeRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_share_menu:
                onShareMoreBtClick();
                return true;

            // The toolbar's up arrow behaves like the back key.
            case android.R.id.home:
                if (getActivity() != null)
                    getActivity().onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Called after super, so the selection goes into the same bundle that the framework saves.
        saveWhiteList(outState);
    }

    void saveWhiteList(final Bundle outState) {
        if (whiteListAdapter != null)
            whiteListAdapter.saveState(outState, BUNDLE_STREAM_WHITE_LIST);
    }

    @javax.annotation.Nonnull
    public Collection<Long> getWhiteListIds() {
        // Falls back to an empty set when there is no adapter, which keeps the Nonnull promise.
        if (whiteListAdapter != null)
            return SelectionUtils.withoutAll(whiteListAdapter.getSelectedIds());
        return Collections.emptySet();
    }

    public int getWhiteListSize() {
        if (whiteListAdapter != null)
            return whiteListAdapter.getSelectedCount();
        return 0;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment would not receive the share menu item in
        // onOptionsItemSelected.
        super.setHasOptionsMenu(true);
    }

    /**
     * Clears the selection, so isWhiteListActive reports false until resumeWhiteList selects
     * everything again.
     */
    public void pauseWhiteList() {
        if (whiteListAdapter != null)
            whiteListAdapter.clearSelection();
    }

    public void resumeWhiteList() {
        if (whiteListAdapter != null)
            whiteListAdapter.selectAll();
    }

    public boolean isWhiteListActive() {
        // True only when the adapter exists and reports that all items are selected.
        return whiteListAdapter != null && whiteListAdapter.isAllSelected();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (whiteListAdapter != null)
            whiteListAdapter.refreshIfIdle();
    }

    protected abstract Intent createShareIntent();
}
