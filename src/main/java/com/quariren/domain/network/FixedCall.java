package com.quariren.domain.network;

import java.io.IOException;

import okhttp3.Request;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fixed-value Call: each execute() returns a new success Response wrapping value, and no request is
 * sent.
 */
public class FixedCall<T> implements Call<T> {

    private final T value;

    public FixedCall(T value) {
        this.value = value;
    }

    @Override
    public Response<T> execute() throws IOException {
        return Response.success(value);
    }

    @Override
    public void enqueue(Callback<T> callback) {
        //no-op
    }

    @Override
    public void cancel() {
        //no-op
    }

    /**
     * Copies share the same value instance, and clone() returns such a copy too.
     */
    @Override
    public Call<T> clone() {
        return new FixedCall<>(value);
    }

    @Override
    public boolean isCanceled() {
        return false;
    }

    @Override
    public boolean isExecuted() {
        return false;
    }

    /**
     * No request is sent, so the URL only names this machine; a Request can't be built without one.
     */
    @Override
    public Request request() {
        return new Request.Builder().url("http://localhost/").build();
    }

}
