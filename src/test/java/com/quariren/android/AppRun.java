package com.quariren.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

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

    private AppRun() {
    }

    /** Starts the replacement server once per test JVM and points the app at it (before the Application starts). */
    public static StubServer server() {
        if (server == null) {
            try {
                server = StubServer.start(0);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("quariren.server", server.baseUrl() + "/");
        }
        return server;
    }

    /**
     * Registers a new user through the app's own session (as the sign-up sheet does) and leaves it
     * logged in, so that the next launch goes on to the home screen.
     */
    public static void signUp(String name, String email, String password) {
        final Object[] result = new Object[1];
        UserSession.getGraph().register(name, email, password, "en", new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                result[0] = response;
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                result[0] = t;
            }
        });
        for (int i = 0; i < 100 && result[0] == null; i++) {
            settle();
        }
        if (!(result[0] instanceof Response) || !((Response<?>) result[0]).isSuccessful()) {
            throw new IllegalStateException("sign-up failed: " + result[0]);
        }
    }

    /** Logs out through the app's session, so that a launch starts as after a fresh install. */
    public static void signOut() {
        UserSession.getGraph().logout(null);
        UserSession.logout();
        settle();
    }

    /** Starts the launcher activity and follows the activities it starts until one starts no other. */
    public static Activity launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = Robolectric.buildActivity(activityClass(launcher), launcher).setup().get();
        return follow(activity);
    }

    /** Lets the main looper run, then opens each activity started meanwhile, the last one returned. */
    public static Activity follow(Activity activity) {
        for (int i = 0; i < 10; i++) {
            settle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null) {
                return activity;
            }
            activity = Robolectric.buildActivity(activityClass(next), next).setup().get();
        }
        return activity;
    }

    /** Runs the main looper until background work posted to it (network answers) has arrived. */
    public static void settle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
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
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
