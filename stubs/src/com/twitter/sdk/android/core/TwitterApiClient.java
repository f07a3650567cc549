// Stand-in for Twitter Kit 2 core.TwitterApiClient: without a signed-in session every service call fails.
package com.twitter.sdk.android.core;

import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.services.MediaService;
import com.twitter.sdk.android.core.services.StatusesService;

import java.io.IOException;
import java.lang.reflect.Proxy;

import okhttp3.Request;
import retrofit2.Call;
import retrofit2.Response;

public class TwitterApiClient {
    private final TwitterSession session;

    public TwitterApiClient(TwitterSession session) {
        this.session = session;
    }

    public StatusesService getStatusesService() {
        return service(StatusesService.class);
    }

    public MediaService getMediaService() {
        return service(MediaService.class);
    }

    private <S> S service(Class<S> type) {
        // Every service method returns a failing call, whatever session or arguments are given.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> new FailedCall<>()));
    }

    private static final class FailedCall<T> implements Call<T> {
        private boolean executed;
        private boolean canceled;

        @Override
        public Response<T> execute() throws IOException {
            executed = true;
            throw new IOException("Twitter: no signed-in session");
        }

        @Override
        public void enqueue(retrofit2.Callback<T> callback) {
            // A second execute or enqueue is allowed here, while Retrofit throws
            // IllegalStateException for a call that has already run.
            executed = true;
            new Handler(Looper.getMainLooper()).post(() -> callback.onFailure(this, new IOException("Twitter: no signed-in session")));
        }

        @Override
        public boolean isExecuted() {
            return executed;
        }

        @Override
        public void cancel() {
            canceled = true;
        }

        @Override
        public boolean isCanceled() {
            return canceled;
        }

        @Override
        public Call<T> clone() {
            return new FailedCall<>();
        }

        @Override
        public Request request() {
            return new Request.Builder().url("https://api.twitter.com/1.1/").build();
        }
    }
}
