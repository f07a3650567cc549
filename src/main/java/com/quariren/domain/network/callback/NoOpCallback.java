/*
 * Callback that ignores both responses and failures, so the outcome of a call enqueued with it is
 * discarded.
 */
package com.quariren.domain.network.callback;

import retrofit2.Call;
import retrofit2.Response;

public class NoOpCallback<T> implements retrofit2.Callback<T> {

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        //no-op
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        //no-op
    }

}
