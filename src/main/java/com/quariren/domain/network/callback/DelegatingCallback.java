/*
 * Forwards each onResponse and onFailure unchanged to the wrapped callback.
 */
package com.quariren.domain.network.callback;

import retrofit2.Call;
import retrofit2.Response;

public class DelegatingCallback<T> implements retrofit2.Callback<T> {
    /**
     * May be null; both methods check it on each call and then do nothing.
     */
    private final retrofit2.Callback<T> delegate;

    public DelegatingCallback(retrofit2.Callback<T> delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (this.delegate != null) {
            this.delegate.onResponse(call, response);
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable throwable) {
        if (this.delegate != null) {
            this.delegate.onFailure(call, throwable);
        }
    }
}
