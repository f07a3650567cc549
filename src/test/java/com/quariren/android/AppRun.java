/*
 * Test harness for running the app under Robolectric. It starts a stub HTTP server once per JVM
 * and points the app at it through a system property. It seeds user state through the app's
 * session, fakes Camera2 hardware, opens activities through ActivityControllers and follows each
 * activity they start. Static state (the server and the list of opened controllers) lives across
 * tests, and launch() closes controllers left by earlier tests' applications. Screen helpers read
 * visible texts, while call and send reach the server's REST API directly with OkHttp.
 */
package com.quariren.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import com.quariren.android.session.UserSession;
import com.quariren.sdk.model.LoginResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as its manifest joins it: the replacement server on a free port, the setting that points
 * the app at it, the launcher activity, and each activity the app starts from there.
 */
public final class AppRun {

    private static StubServer server;
    /**
     * Every controller opened through open(), across all tests, so closeEarlier and background can
     * find them.
     */
    private static final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    private AppRun() {
    }

    /** Starts the replacement server once per test JVM and points the app at it (before the Application starts). */
    public static StubServer server() {
        if (server == null) {
            try {
                // Port 0 lets the server take a free port; baseUrl then carries the real one.
                server = StubServer.start(0);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            // A trailing slash is appended to the base URL. This runs only on the first call,
            // since the server is kept for the whole JVM.
            System.setProperty("quariren.server", server.baseUrl() + "/");
        }
        return server;
    }

    /**
     * Registers a new user through the app's own session (as the sign-up sheet does) and leaves it
     * logged in, so that the next launch goes on to the home screen.
     */
    public static void signUp(String name, String email, String password) {
        // One-slot holder the anonymous callback can write to. It ends up as the Response, the
        // Throwable, or null if nothing came.
        final Object[] result = new Object[1];
        // The session holds its callbacks weakly: keep this one reachable until the answer is in.
        Callback<LoginResponse> callback = new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                result[0] = response;
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                result[0] = t;
            }
        };
        UserSession.getGraph().register(name, email, password, "en", callback);
        // Up to 100 settle rounds of about a second each, stopping as soon as either callback
        // fires.
        for (int i = 0; i < 100 && result[0] == null; i++) {
            settle();
        }
        java.lang.ref.Reference.reachabilityFence(callback);
        // A failure, a non-2xx response and no answer at all each end in the same exception, which
        // names what came back.
        if (!(result[0] instanceof Response) || !((Response<?>) result[0]).isSuccessful()) {
            throw new IllegalStateException("sign-up failed: " + result[0]);
        }
    }

    /** Posts a JSON body to the replacement server (its test hooks, /stub-admin/...) and returns the answer's body. */
    public static String post(String path, String json) {
        try {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(server().baseUrl() + "/" + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            c.getOutputStream().write(json.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            // Error statuses are read from the error stream, so the body is returned for any
            // status instead of being thrown.
            try (java.io.InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
                return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Gives the device a back and a front camera (Camera2), as the broadcaster SDK expects: without
     * one its init thread fails and the quality setting waits for it forever. Call in each test (reset between tests).
     */
    public static void cameras() {
        android.hardware.camera2.CameraManager manager = (android.hardware.camera2.CameraManager)
                RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CAMERA_SERVICE);
        // In Camera2, LENS_FACING 0 is front and 1 is back, so camera ids "0" and "1" are the
        // front and back cameras.
        for (int facing = 0; facing < 2; facing++) {
            android.hardware.camera2.CameraCharacteristics c = org.robolectric.shadows.ShadowCameraCharacteristics.newCameraCharacteristics();
            org.robolectric.shadows.ShadowCameraCharacteristics sc = org.robolectric.shadow.api.Shadow.extract(c);
            sc.set(android.hardware.camera2.CameraCharacteristics.LENS_FACING, facing);
            // Both cameras report the same 90 degree sensor, two fps ranges and four PRIVATE
            // output sizes.
            sc.set(android.hardware.camera2.CameraCharacteristics.SENSOR_ORIENTATION, 90);
            sc.set(android.hardware.camera2.CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES,
                    new android.util.Range[]{new android.util.Range<>(15, 30), new android.util.Range<>(30, 30)});
            org.robolectric.shadows.StreamConfigurationMapBuilder sizes = org.robolectric.shadows.StreamConfigurationMapBuilder.newBuilder();
            for (int[] wh : new int[][]{{1920, 1080}, {1280, 720}, {640, 480}, {640, 360}}) {
                sizes.addOutputSize(android.graphics.ImageFormat.PRIVATE, new android.util.Size(wh[0], wh[1]));
            }
            sc.set(android.hardware.camera2.CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, sizes.build());
            ((org.robolectric.shadows.ShadowCameraManager) org.robolectric.shadow.api.Shadow.extract(manager)).addCamera(String.valueOf(facing), c);
        }
    }

    /** Logs out through the app's session, so that a launch starts as after a fresh install. */
    public static void signOut() {
        // The graph's logout runs with a null callback. Then the static session state is cleared
        // and queued work is drained.
        UserSession.getGraph().logout(null);
        UserSession.logout();
        settle();
    }

    /** Starts the launcher activity and follows the activities it starts until one starts no other. */
    public static Activity launch() {
        closeEarlier();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return follow(open(launcher));
    }

    private static Activity open(Intent intent) {
        // setup() drives the activity through create, start and resume, so it is on screen when
        // returned.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass(intent), intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /**
     * Closes the screens that earlier tests opened, as a device would have: the session keeps telling
     * the screens it holds (weakly) of each login, and a left-over login screen would answer with its dialogs.
     */
    private static void closeEarlier() {
        for (java.util.Iterator<ActivityController<? extends Activity>> it = opened.iterator(); it.hasNext(); ) {
            ActivityController<? extends Activity> controller = it.next();
            // Controllers of the current test's Application stay open and listed; only those from
            // earlier environments are finished and dropped.
            if (controller.get().getApplication() == RuntimeEnvironment.getApplication()) {
                continue;
            }
            it.remove();
            try {
                controller.get().finish();
                controller.pause().stop().destroy();
            } catch (RuntimeException e) {
                // already gone with its test's environment
            }
        }
        // Asks for a collection so the session's weak references to the closed screens can be
        // cleared.
        System.gc();
    }

    /** Opens the activity the intent names or resolves to (as a tapped notification does) and follows what it starts. */
    public static Activity start(Intent intent) {
        // An implicit intent is made explicit through the package manager, since open() needs a
        // class name.
        if (intent.getComponent() == null) {
            android.content.pm.ActivityInfo a = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo;
            intent.setClassName(a.packageName, a.name);
        }
        return follow(open(intent));
    }

    /** Takes the opened activity to the background (its onPause and onStop run). */
    public static void background(Activity activity) {
        for (ActivityController<? extends Activity> controller : opened) {
            // Every controller for this activity is paused and stopped; an activity never opened
            // here is left untouched.
            if (controller.get() == activity) controller.pause().stop();
        }
        settle();
    }

    /** Lets the main looper run, then opens each activity started meanwhile, the last one returned. */
    public static Activity follow(Activity activity) {
        // At most ten hops. If activities are still being started after that, the tenth one opened
        // is returned.
        for (int i = 0; i < 10; i++) {
            settle();
            // Each call takes the next started intent, so several starts from one screen are
            // opened one per round, in order.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null) {
                return activity;
            }
            activity = open(next);
        }
        return activity;
    }

    /** Runs the main looper until background work posted to it (network answers) has arrived. */
    public static void settle() {
        // About a second in all: twenty rounds of running queued main-looper work, then sleeping
        // 50 ms so other threads can post their results, and a final run for anything posted
        // during the last sleep.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // The interrupt flag is restored and the loop goes on.
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts that the activity shows. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A hidden view hides its whole subtree, so its children are not visited.
        if (!view.isShown()) {
            return;
        }
        // Only non-empty texts are collected, in depth-first order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The shown text view whose text is the given one, or null. */
    public static View find(View view, String text) {
        // contentEquals compares the characters of any CharSequence, so styled text matches its
        // plain string. The first match in depth-first order wins.
        if (view.isShown() && view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // The intent must name a component; the class is loaded by that name.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * One client is shared by all calls, so its connection pool is reused.
     */
    private static final okhttp3.OkHttpClient HTTP = new okhttp3.OkHttpClient();

    /** Calls the replacement server's REST API as the given token's user (null: anonymous); the JSON answer, or null. */
    public static com.google.gson.JsonElement call(String method, String path, String token, String json) {
        // With no JSON the request has no body, except for PUT: OkHttp refuses a PUT without one,
        // so it gets an empty JSON body.
        return send(new okhttp3.Request.Builder().url(server().baseUrl() + "/" + path).method(method,
                json == null && !method.equals("PUT") ? null
                        : okhttp3.RequestBody.create(okhttp3.MediaType.get("application/json"), json == null ? "" : json)), token);
    }

    /** Sends the request with the token's Bearer header; a non-2xx answer throws. */
    public static com.google.gson.JsonElement send(okhttp3.Request.Builder b, String token) {
        // No token means no Authorization header, so the call is anonymous.
        if (token != null) b.header("Authorization", "Bearer " + token);
        try (okhttp3.Response r = HTTP.newCall(b.build()).execute()) {
            String body = r.body().string();
            if (!r.isSuccessful()) throw new IllegalStateException(r.request().method() + " " + r.request().url() + ": " + r.code() + " " + body);
            // An empty 2xx body yields null instead of being parsed.
            return body.isEmpty() ? null : com.google.gson.JsonParser.parseString(body);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
