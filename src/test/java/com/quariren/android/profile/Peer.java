/*
 * Plays another user of the test server, driven only through its REST API, so profile tests have
 * someone to view, follow or block. The constructor registers the user and reads back its id.
 * storedStream and storyItem give that user content the app's profile grid can show.
 */
package com.quariren.android.profile;

import com.google.gson.JsonElement;
import com.quariren.android.AppRun;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/** A user of the replacement server driven through its REST API, not through the app. */
final class Peer {

    final String name, token;
    final long id;

    Peer(String name) {
        this.name = name;
        // The nanoTime email keeps accounts distinct across runs; the token comes from sign-up and
        // the id from a second request made with it.
        token = call("POST", "user-api/users", null, "{\"displayName\":\"" + name + "\",\"email\":\"" + System.nanoTime()
                + "@peer.example\",\"password\":\"secret123\",\"language\":\"en\"}").getAsJsonObject().get("accessToken").getAsString();
        id = call("GET", "user-api/users/current", token, null).getAsJsonObject().get("id").getAsLong();
    }

    /** A stored (replay) stream of this user with the given title; returns its id. */
    String storedStream(String title) {
        String s = call("POST", "stream-api/streams", token, "{\"title\":\"" + title + "\"}").getAsJsonObject().get("streamId").getAsString();
        // The stub-admin hook forces the new stream into the stored state, so it appears as a
        // replay.
        AppRun.post("stub-admin/streams/" + s, "{\"state\":\"stored\"}");
        return s;
    }

    /** An image story item of the user holding the token; returns its id. */
    static String storyItem(String token) {
        // Uploaded as a multipart form file in the story_file field, typed image/jpeg, with three
        // bytes as its content.
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("story_file", "a.jpg", RequestBody.create(MediaType.get("image/jpeg"), new byte[]{1, 2, 3})).build();
        return send(new Request.Builder().url(AppRun.server().baseUrl() + "/story-api/story-items").post(body), token)
                .getAsJsonObject().get("id").getAsString();
    }

    static JsonElement call(String method, String path, String token, String json) {
        // Unlike Live.call, a null body is passed on unchanged for every method, PUT included.
        return AppRun.call(method, path, token, json);
    }

    private static JsonElement send(Request.Builder b, String token) {
        return AppRun.send(b, token);
    }
}
