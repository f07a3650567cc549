/*
 * Base adapter that fetches users in pages of 100 and keeps every page received so far. Subclasses
 * start requests through the shared repository with this object as the Retrofit callback.
 * onResponse drops pages for stale search text, records pagination and whether more may follow,
 * then appends the page, or replaces the list when the page is at offset 0. Each request start and
 * finish changes refreshing, which is forwarded to the WhiteListCallback. Failures and
 * unsuccessful responses both reach that callback through onFailure.
 */
package com.quariren.android.adapter.recorder.whitelist;

import android.support.annotation.CallSuper;
import android.support.v7.widget.RecyclerView;

import com.quariren.android.session.UserSession;
import com.quariren.android.utils.ObjectUtils2;
import com.quariren.domain.exceptions.ErrorMapper;
import com.quariren.domain.repository.UserRepository2;
import com.quariren.sdk.model.CompactUser;
import com.quariren.sdk.model.PagedCompactUsers;
import com.quariren.sdk.model.Pagination;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class PagedCompactUserAdapter<T2 extends PagedCompactUsers> extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Callback<T2> {
    
    private final UserRepository2 repository = UserRepository2.Factory.create(UserSession.getGraph());
    private final Long userId;
    private final WhiteListCallback callback;
    // Set once the first response has arrived.
    private AtomicBoolean loading = new AtomicBoolean(false);
    private boolean hasMore = false;
    /**
     * True while a request is pending; shouldLoadMore checks it so a second page is not requested
     * in the meantime.
     */
    private boolean refreshing = false;
    private List<CompactUser> users;
    private Pagination pagination;
    private String query;
    
    public AtomicBoolean getLoading() {
        return loading;
    }
    
    protected PagedCompactUserAdapter(Long userId, WhiteListCallback callback) {
        this.userId = userId;
        this.callback = callback;
    }
    
    private boolean canLoadMore() {
        return hasMore;
    }
    
    public boolean isRefreshing() {
        return refreshing;
    }
    
    public Long getUserId() {
        return userId;
    }
    
    protected String getQuery() {
        return query;
    }
    
    private void setQuery(String query) {
        this.query = query;
    }
    
    public abstract void loadFirstPage();
    
    public UserRepository2 getRepository() {
        return repository;
    }
    
    public List<CompactUser> getUsers() {
        return users;
    }
    
    @Override
    public int getItemCount() {
        return users != null ? users.size() : 0;
    }
    
    protected void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        notifyCallback();
    }
    
    private void notifyCallback() {
        callback.onLoadingChanged(isRefreshing());
    }
    
    @Override
    public void onResponse(Call<T2> call, Response<T2> response) {
        // A page asked for under an earlier query is dropped; the request for the current one runs.
        if (!ObjectUtils2.safeEquals(call.request().url().queryParameter("search[displayName]"), getQuery())) {
            return;
        }
        // Set before the success check, so an error response also counts as the first response.
        loading.set(true);
        if (response.isSuccessful()) {
            T2 contentUsers = response.body();
            if (contentUsers != null) {
                pagination = contentUsers.getPagination();
                // A full page means more results may follow.
                setHasMore(contentUsers.getData().size() >= 100);
                appendUsers(contentUsers);
            } else {
                // A null body clears pagination, so the next offset falls back to 0, and it stops
                // further paging.
                pagination = null;
                setHasMore(false);
            }
            setRefreshing(false);
            notifyDataSetChanged();
        } else {
            onFailure(call, ErrorMapper.fromResponse(response));
        }
    }
    
    @Override
    public void onFailure(Call<T2> call, Throwable t) {
        callback.onError(t);
        setRefreshing(false);
        notifyDataSetChanged();
    }
    
    private void appendUsers(PagedCompactUsers users) {
        if (users != null) {
            // A page at offset 0 starts a new list, so a reload after a query change replaces the
            // old results instead of extending them.
            if (this.users == null || users.getPagination().getOffset() == 0L) {
                this.users = new ArrayList<>();
            }
            this.users.addAll(users.getData());
        }
    }
    
    /**
     * True once position is within the last 100 rows, more results are available and nothing is
     * pending. With 250 rows the threshold is 150; below 100 rows any position qualifies.
     */
    protected boolean shouldLoadMore(int position) {
        return position >= Math.max(0, getItemCount() - 100)
                && !isRefreshing() && canLoadMore();
    }
    
    private void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }
    
    @CallSuper
    public void updateQuery(final String query) {
        // Only a changed query reloads; it is stored first so the new first-page request carries
        // it.
        if (!ObjectUtils2.safeEquals(getQuery(), query)) {
            setQuery(query);
            loadFirstPage();
        }
    }
    
    protected Long getNextOffset() {
        // Example: the last page reported offset 200, so the next request starts at 300; with no
        // page yet it starts at 0.
        return pagination != null ? pagination.getOffset() + 100 : 0L;
    }
}
