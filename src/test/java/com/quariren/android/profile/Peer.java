package com.quariren.android.profile;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.quariren.android.AppRun;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** A user of the replacement server driven through its REST API, not through the app. */
final class Peer {
    private static final OkHttpClient HTTP = new OkHttpClient();

    final String name, token;
    final long id;

    Peer(String name) {
        this.name = name;
        token = call("POST", "user-api/users", null, "{\"displayName\":\"" + name + "\",\"email\":\"" + System.nanoTime()
                + "@peer.example\",\"password\":\"secret123\",\"language\":\"en\"}").getAsJsonObject().get("accessToken").getAsString();
        id = call("GET", "user-api/users/current", token, null).getAsJsonObject().get("id").getAsLong();
    }

    /** A stored (replay) stream of this user with the given title; returns its id. */
    String storedStream(String title) {
        String s = call("POST", "stream-api/streams", token, "{\"title\":\"" + title + "\"}").getAsJsonObject().get("streamId").getAsString();
        AppRun.post("stub-admin/streams/" + s, "{\"state\":\"stored\"}");
        return s;
    }

    /** An image story item of the user holding the token; returns its id. */
    static String storyItem(String token) {
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("story_file", "a.jpg", RequestBody.create(MediaType.get("image/jpeg"), new byte[]{1, 2, 3})).build();
        return send(new Request.Builder().url(AppRun.server().baseUrl() + "/story-api/story-items").post(body), token)
                .getAsJsonObject().get("id").getAsString();
    }

    static JsonElement call(String method, String path, String token, String json) {
        return send(new Request.Builder().url(AppRun.server().baseUrl() + "/" + path)
                .method(method, json == null && !method.equals("PUT") ? null : RequestBody.create(MediaType.get("application/json"), json == null ? "" : json)), token);
    }

    private static JsonElement send(Request.Builder b, String token) {
        if (token != null) b.header("Authorization", "Bearer " + token);
        try (Response r = HTTP.newCall(b.build()).execute()) {
            String body = r.body().string();
            if (!r.isSuccessful()) throw new IllegalStateException(r.request().method() + " " + r.request().url() + ": " + r.code() + " " + body);
            return body.isEmpty() ? null : JsonParser.parseString(body);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
