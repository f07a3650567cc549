/*
 * Collects every blacklist relation of a user by walking the blacklisting endpoint in pages of
 * 1000. load() stores the user id and callback, clears earlier results and starts at offset zero.
 * The object is itself the Retrofit callback, so each response either requests the next page or
 * hands the accumulated list to the stored callback.
 */
package com.quariren.domain.repository;

import com.quariren.domain.session.UserSession;
import com.quariren.sdk.api.UserApi;
import com.quariren.sdk.model.BlacklistRelation;
import com.quariren.sdk.model.PagedBlacklistRelations;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import retrofit2.Call;

public class BlacklistRepositoryImpl extends AuthenticatedRepository<UserApi> implements BlacklistRepository, retrofit2.Callback<PagedBlacklistRelations> {

    /**
     * A page holding exactly this many items is taken to mean more may follow.
     */
    private final static Long PAGE_SIZE = 1000l;

    public BlacklistRepositoryImpl(UserSession session) {
        super(session, UserApi.class);
    }

    /**
     * Set by load(); deliverResults() and the paging check read it.
     */
    private AtomicReference<ResultCallback<Collection<BlacklistRelation>>> callback = new AtomicReference<>();
    private long offset = 0;
    private final AtomicBoolean loading = new AtomicBoolean(false);
    /**
     * Pages are appended here across requests, and this same collection is what the callback
     * receives.
     */
    private final Collection<BlacklistRelation> results = new ArrayList<>();

    private Long userId;

    @Override
    public void onResponse(Call<PagedBlacklistRelations> call, retrofit2.Response<PagedBlacklistRelations> response) {
        loading.set(false);
        if (response.isSuccessful()) {
            handleResponse(call, response);
        } else {
            // A non-2xx reply ends the walk and delivers whatever pages were already collected;
            // onFailure below does the same for transport errors.
            deliverResults();
        }
    }

    @Override
    public void onFailure(Call<PagedBlacklistRelations> call, Throwable t) {
        loading.set(false);
        deliverResults();
    }

    @Override
    public void load(Long userId, ResultCallback<Collection<BlacklistRelation>> callback) {
        // State is reset before the first request so each load starts from an empty list; clearing
        // also empties the collection an earlier callback was given.
        this.userId = userId;
        results.clear();
        this.callback.set(callback);
        resetAndLoad();
    }

    public void handleResponse(Call<PagedBlacklistRelations> call, retrofit2.Response<PagedBlacklistRelations> response) {
        if (response.body() != null) {
            PagedBlacklistRelations resp = response.body();
            if (resp != null) {
                List<BlacklistRelation> data = resp.getData();
                if (data != null) {
                    results.addAll(data);
                    // Example: 2500 relations come back as pages of 1000, 1000 and 500 at offsets
                    // 0, 1000 and 2000, and only the short third page delivers. With exactly 2000,
                    // a third request returns an empty page, which ends the walk.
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
        // Sends the page at the current offset, so offset must be set before this call; the
        // response comes back asynchronously to onResponse or onFailure on this object.
        getApi().userBlacklisting(userId, "blacklisted", offset, PAGE_SIZE).enqueue(this);
        loading.set(true);
    }

}
