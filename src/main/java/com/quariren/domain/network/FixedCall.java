package com.quariren.domain.network;

import java.io.IOException;

import okhttp3.Request;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fixed-value Call: each a() returns a new success Response wrapping value, and no request is
 * sent.
 */
public class FixedCall<T> implements Call<T> {

    private final T value;

    public FixedCall(T value) {
        this.value = value;
    }

    @Override
    public Response<T> a() throws IOException {
        return Response.success(value);
    }

    @Override
    public void enqueue(Callback<T> callback) {
        //no-op
    }

    @Override
    public void b() {
        //no-op
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return d();
    }

    /**
     * Copies share the same value instance, and clone() returns such a copy too.
     */
    @Override
    public Call<T> d() {
        return new FixedCall<>(value);
    }

    @Override
    public boolean c() {
        return false;
    }

    @Override
    public Request e() {
        return new Request.Builder().a();
    }

}
