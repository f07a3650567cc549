/*
 * Asks a link's server for its share URL without following a redirect. The given URL gets a
 * redirect=false query parameter and a GET is queued on a new OkHttp client. The share_long_url
 * field of the JSON reply is passed to the callback. Callbacks run on OkHttp's background thread,
 * not the main thread.
 */
package com.quariren.android.network;

import android.net.Uri;
import android.support.annotation.WorkerThread;

import com.crashlytics.android.Crashlytics;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareLinkResolver {

    public interface ShareLinkCallback {
        @WorkerThread
        void onSuccess(String shareUrl);

        @WorkerThread
        void onFailure();
    }

    public static void resolveShareLink(String longUrl, ShareLinkCallback callback) {
        try {
            Callback responseCallback = new Callback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Each path ends in one callback call. A non-success status, a body that
                    // cannot be read, a null body, or JSON without share_long_url all report
                    // onFailure.
                    if (response.isSuccessful()) {
                        ResponseBody body = response.body();
                        String text = null;
                        try {
                            text = body != null ? body.string() : null;
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        parseShareUrl(text);
                    } else {
                        callback.onFailure();
                    }
                }

                private void parseShareUrl(String responseBody) {
                    if (responseBody != null) {
                        try {
                            // getString throws JSONException when the field is absent, which leads
                            // to the failure branch.
                            JSONObject responseJson = new JSONObject(responseBody);
                            String shareUrl = responseJson.getString("share_long_url");
                            callback.onSuccess(shareUrl);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callback.onFailure();
                        }
                    } else {
                        callback.onFailure();
                    }
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    callback.onFailure();
                }
            };

            Uri linkUri = Uri.parse(longUrl);

            // The parameter is appended after any existing ones, so a URL ending in ?id=7 is
            // requested as ?id=7&redirect=false.
            Uri shareUri = linkUri.buildUpon()
                    .appendQueryParameter("redirect", "false")
                    .build();

            String shareUrl = shareUri.toString();

            Request httpGet = new Request.Builder().url(shareUrl).build();
            new OkHttpClient().newCall(httpGet).enqueue(responseCallback);
        } catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.logException(ex);
        }
    }
}
