/*
 * Creates and drives other users on the replacement server through REST calls made by AppRun,
 * outside the app. The constructor signs a user up and learns its id. The methods start streams,
 * change their state through a test hook, and make the app's user follow this one.
 */
package com.quariren.android.home;

import com.google.gson.JsonElement;
import com.quariren.android.AppRun;
import com.quariren.android.session.UserSession;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** Another user of the replacement server, driven through its REST API (and its test hooks), not through the app. */
public final class Remote {

    public final String name, token;
    public final long id;

    public Remote(String name, String language) {
        this.name = name;
        // Name and language go into the JSON unescaped, so they must not contain quotes or
        // backslashes; nanoTime makes the email unique.
        token = call("POST", "user-api/users", null, "{\"displayName\":\"" + name + "\",\"email\":\"" + System.nanoTime()
                + "@remote.example\",\"password\":\"secret123\",\"language\":\"" + language + "\"}").getAsJsonObject().get("accessToken").getAsString();
        id = call("GET", "user-api/users/current", token, null).getAsJsonObject().get("id").getAsLong();
    }

    /** Creates a stream titled after its owner and puts it in the given state (live, stopped, stored). */
    String stream(String state) {
        String id = call("POST", "stream-api/streams", token, "{\"title\":\"" + name + " show\"}").getAsJsonObject().get("streamId").getAsString();
        state(id, state);
        return id;
    }

    static void state(String streamId, String state) {
        AppRun.post("stub-admin/streams/" + streamId, "{\"state\":\"" + state + "\"}");
    }

    /** The app's logged-in user follows this one (as the server sees it). */
    public void followedByApp() {
        // Reads the id and token from the app's current session, so a viewer must be signed up
        // first.
        long me = UserSession.getGraph().getCurrentUser().getId();
        call("PUT", "user-api/users/" + me + "/follows/" + id, UserSession.getGraph().getAccessToken().toString(), null);
    }

    static JsonElement call(String method, String path, String token, String json) {
        return AppRun.call(method, path, token, json);
    }
}
