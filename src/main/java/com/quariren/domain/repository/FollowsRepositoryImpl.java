/*
 * Collects user ids from the follows endpoint for one user in pages of 1000 and reports them once
 * through a stored callback. load() resets the results and offset and sends the first request.
 * This object receives each response as the Retrofit callback and either asks for the next page or
 * delivers. A failed or non-2xx reply delivers the ids gathered so far.
 */
package com.quariren.domain.repository;

import com.quariren.domain.session.UserSession;
import com.quariren.sdk.api.UserApi;
import com.quariren.sdk.model.CompactUser;
import com.quariren.sdk.model.PagedCompactUsers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import retrofit2.Call;

public class FollowsRepositoryImpl extends AuthenticatedRepository<UserApi> implements FollowsRepository, retrofit2.Callback<PagedCompactUsers> {

    /**
     * A full page of this size means another request is made.
     */
    private final static Long PAGE_SIZE = 1000l;

    FollowsRepositoryImpl(UserSession session) {
        super(session, UserApi.class);
    }

    private long offset = 0;
    private final AtomicBoolean loading = new AtomicBoolean(false);
    /**
     * Holds ids only, not the user objects; it is passed to the callback without copying.
     */
    private final Collection<Long> results = new ArrayList<>();

    private Long userId;
    private AtomicReference<ResultCallback<Collection<Long>>> callback = new AtomicReference<>();

    @Override
    public void onResponse(Call<PagedCompactUsers> call, retrofit2.Response<PagedCompactUsers> response) {
        loading.set(false);
        if (response.isSuccessful()) {
            handleResponse(call, response);
        } else {
            deliverResults();
        }
    }

    @Override
    public void onFailure(Call<PagedCompactUsers> call, Throwable t) {
        loading.set(false);
        deliverResults();
    }

    @Override
    public void load(Long userId, ResultCallback<Collection<Long>> callback) {
        this.userId = userId;
        // Clearing before the request keeps ids from an earlier load out of this one, and also
        // empties the collection an earlier callback received.
        results.clear();
        this.callback.set(callback);
        resetAndLoad();
    }

    public void handleResponse(Call<PagedCompactUsers> call, retrofit2.Response<PagedCompactUsers> response) {
        if (response.body() != null) {
            PagedCompactUsers resp = response.body();
            if (resp != null) {
                List<CompactUser> data = resp.getData();
                if (data != null) {
                    // Only each CompactUser's id is kept.
                    for (CompactUser obj : data) {
                        results.add(obj.getId());
                    }
                    // Example: 1000 ids at offset 0 trigger a request at offset 1000; 300 ids
                    // there end the walk with 1300 delivered. If no callback is set, the walk
                    // stops after the first page.
                    if (data.size() == PAGE_SIZE && hasCallback()) {
                        loadNextPage();
                        return;
                    }
                }
            }
        }
        deliverResults();
    }

    public boolean hasCallback() {
        return callback.get() != null;
    }

    public void deliverResults() {
        if (hasCallback()) {
            callback.get().onResult(results);
        }
    }

    public void resetAndLoad() {
        offset = 0;
        requestPage();
    }

    public void loadNextPage() {
        offset += PAGE_SIZE;
        requestPage();
    }

    public void requestPage() {
        // The third argument is null; offset must already be set by resetAndLoad() or
        // loadNextPage().
        getApi().follows(userId, "followed", null, offset, PAGE_SIZE).enqueue(this);
        loading.set(true);
    }

}
