/*
 * Sends the same redirect=false GET as ShareLinkResolver, but hands the raw response body,
 * unparsed, to the callback as the short URL. Every result is posted through a Handler on the main
 * looper, so the callback methods run on the main thread.
 */
package com.quariren.android.network;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.MainThread;

import com.crashlytics.android.Crashlytics;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class UrlShortener {

    public interface ShortenCallback {
        @MainThread
        void onSuccess(String shortUrl);

        @MainThread
        void onFailure();
    }

    public static void shortenUrl(String longUrl, ShortenCallback callback) {
        // Created on the calling thread but bound to the main looper, so results reach the main
        // thread whichever thread calls shortenUrl.
        Handler handler = new Handler(Looper.getMainLooper());
        try {
            Callback responseCallback = new Callback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        ResponseBody body = response.body();
                        // A null body becomes onFailure. Otherwise the whole body text, whatever
                        // it contains, becomes the success value.
                        handleResponse((body != null) ? body.string() : null);
                    } else {
                        handler.post(callback::onFailure);
                    }
                }

                private void handleResponse(String shareUrl) {
                    if (shareUrl != null) {
                        handler.post(() -> deliverResult(callback, shareUrl));
                    } else {
                        handler.post(callback::onFailure);
                    }
                }

                private void deliverResult(ShortenCallback callback, String shareUrl) {
                    callback.onSuccess(shareUrl);
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    handler.post(callback::onFailure);
                }
            };

            Uri linkUri = Uri.parse(longUrl);

            Uri shareUri = linkUri.buildUpon()
                    .appendQueryParameter("redirect", "false")
                    .build();

            String shareUrl = shareUri.toString();

            Request httpGet = new Request.Builder().url(shareUrl).build();
            new OkHttpClient().newCall(httpGet).enqueue(responseCallback);
        } catch (Exception ex) {
            // As in ShareLinkResolver, a failure before the call is queued is only reported to
            // Crashlytics and the callback is never invoked.
            Crashlytics.logException(ex);
        }
    }
}
