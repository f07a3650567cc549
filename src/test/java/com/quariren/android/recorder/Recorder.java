/*
 * Fakes a broadcaster's device and walks from home to the recorder screen. device grants camera
 * and audio permissions, registers back and front camera2 cameras, and registers H.264 and AAC
 * encoders in Robolectric's codec shadows. open builds on it: it signs a new user up, launches,
 * takes the public or private go-live button, and feeds the preview surface its callbacks. goLive
 * adds a channel and the countdown. pass, click and the api overloads are the shared steps the
 * recorder tests use, api calling the server either as the signed-in user or with a given token.
 */
package com.quariren.android.recorder;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Looper;
import android.util.Range;
import android.util.Size;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quariren.android.AppRun;
import com.quariren.android.R;
import com.quariren.android.activity.recorder.StreamRecorderActivity;
import com.quariren.android.session.UserSession;
import com.quariren.android.socket_io.QuarirenSocketIOClient;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** The device a broadcaster holds (cameras, encoders, preview surface) and the steps from home to the live screen. */
final class Recorder {

    private Recorder() {
    }

    /** A back and a front camera as the camera2 service reports them, an H.264 and an AAC encoder. */
    static void device() {
        // Both permissions are granted up front, so no permission prompt stands between home and
        // the recorder.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        CameraManager cm = (CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE);
        // Camera ids are "0" for the back lens with sensor orientation 90, and "1" for the front
        // with 270.
        for (int facing = 0; facing < 2; facing++) {
            CameraCharacteristics c = ShadowCameraCharacteristics.newCameraCharacteristics();
            ShadowCameraCharacteristics sc = Shadow.extract(c);
            sc.set(CameraCharacteristics.LENS_FACING, facing == 0 ? CameraCharacteristics.LENS_FACING_BACK : CameraCharacteristics.LENS_FACING_FRONT);
            sc.set(CameraCharacteristics.SENSOR_ORIENTATION, facing == 0 ? 90 : 270);
            // Each camera offers fps ranges 15–30 and 30–30, and outputs of 1920×1080, 1280×720
            // and 640×480.
            sc.set(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES, new Range[]{new Range<>(15, 30), new Range<>(30, 30)});
            sc.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                    .addOutputSize(new Size(1920, 1080)).addOutputSize(new Size(1280, 720)).addOutputSize(new Size(640, 480)).build());
            shadowOf(cm).addCamera(String.valueOf(facing), c);
        }
        for (String mime : new String[]{"video/avc", "audio/mp4a-latm"}) {
            boolean video = mime.startsWith("video");
            // The video format is 1920×1080 with surface input color format; the audio format is
            // 44,100 Hz stereo.
            MediaCodecInfoBuilder.CodecCapabilitiesBuilder caps = MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setIsEncoder(true)
                    .setMediaFormat(video ? MediaFormat.createVideoFormat(mime, 1920, 1080) : MediaFormat.createAudioFormat(mime, 44100, 2));
            if (video) caps.setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface});
            ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("c2.test." + mime).setIsEncoder(true).setCapabilities(caps.build()).build());
            // Both buffer sizes are 4 << 20 = 4,194,304 bytes, and the encoder copies each input
            // buffer to output unchanged.
            ShadowMediaCodec.addEncoder(mime, new ShadowMediaCodec.CodecConfig(4 << 20, 4 << 20, (in, out) -> out.put(in)));
        }
    }

    /** Signs a new broadcaster up, starts the app and takes the home screen's go-live button (public or private). */
    static StreamRecorderActivity open(String name, boolean privately) {
        device();
        AppRun.signOut();
        // The chat socket logs in only when it connects; a socket left open by an earlier test speaks for the earlier user.
        QuarirenSocketIOClient.release();
        // The email comes from the name, lowercased with spaces made dashes, plus nanoTime; for
        // example, "Push Watcher" gives push-watcher- followed by the nanos.
        AppRun.signUp(name, name.toLowerCase().replace(' ', '-') + "-" + System.nanoTime() + "@example.com", "secret123");
        Activity home = AppRun.launch();
        home.findViewById(R.id.fam_fab_open).performClick();
        AppRun.settle();
        // The floating action menu must be opened first, or the mini buttons aren't there to
        // click.
        home.findViewById(privately ? R.id.fam_fab_mini_go_private : R.id.fam_fab_normal_go_public).performClick();
        // The recorder is the activity started from home, so a wrong start fails here with a
        // ClassCastException.
        StreamRecorderActivity rec = (StreamRecorderActivity) AppRun.follow(home);
        SurfaceView preview = rec.findViewById(R.id.cameraPreview);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        // Robolectric's fake holder never fires the callbacks itself, so each registered callback
        // hears created, then changed at 720×1280.
        for (SurfaceHolder.Callback cb : holder.getCallbacks()) {
            cb.surfaceCreated(holder);
            cb.surfaceChanged(holder, 1, 720, 1280);
        }
        AppRun.settle();
        return rec;
    }

    /** Picks a channel and goes live; returns once the countdown has run out and the live screen shows. */
    static StreamRecorderActivity goLive(String name) {
        StreamRecorderActivity rec = open(name, false);
        // A channel must be picked before the go-live button starts the stream; pass(3) then
        // covers the countdown.
        click(rec, "#music");
        rec.findViewById(R.id.before_fragment_go_live_bt).performClick();
        AppRun.settle();
        pass(3);
        return rec;
    }

    /** Another app on the device that takes shared text. */
    static void otherApp(Activity activity) {
        // The resolver only records this entry for ACTION_SEND with text/plain, so a share chooser
        // finds a target; nothing is installed.
        ResolveInfo other = new ResolveInfo();
        other.activityInfo = new ActivityInfo();
        other.activityInfo.packageName = "org.example.chat";
        other.activityInfo.name = "org.example.chat.Share";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), other);
    }

    static void pass(int seconds) {
        // Advances the main looper's clock by the given seconds, then settles twice, so work
        // queued during the first settle gets another pass.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        AppRun.settle();
        AppRun.settle();
    }

    /** Clicks the view that shows the text (or the clickable view holding it). */
    static void click(Activity activity, String text) {
        View v = AppRun.find(activity.getWindow().getDecorView(), text);
        // Walks up the parents to the first view with a click listener; leaving the view tree
        // without one is an AssertionError listing the visible texts.
        while (v != null && !v.hasOnClickListeners()) {
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        if (v == null) throw new AssertionError("nothing clickable shows " + text + " in " + AppRun.texts(activity));
        v.performClick();
        AppRun.settle();
    }

    /** Calls the stub server as the signed-in user of the app. */
    static JsonObject api(String method, String path, String body) {
        // Needs a signed-in session, since it takes the token from UserSession.
        return api(method, path, body, UserSession.getGraph().getAccessToken().toString());
    }

    /** Calls the stub server with the given access token (null: none); the answer's JSON (empty object when none). */
    static JsonObject api(String method, String path, String body, String token) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(AppRun.server().baseUrl() + "/" + path).openConnection();
            c.setRequestMethod(method);
            // A null token sends no Authorization header.
            if (token != null) c.setRequestProperty("Authorization", "Bearer " + token);
            if (body != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
                // An empty body or a missing error stream gives an empty JsonObject; any other
                // non-object JSON, like an I/O failure, ends in IllegalStateException.
                String s = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
                return s.isEmpty() ? new JsonObject() : JsonParser.parseString(s).getAsJsonObject();
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Registers another user straight at the server (a viewer on another device); returns the access token. */
    static String viewer(String name) {
        // Each call signs up a distinct user, with the email made unique by nanoTime, and returns
        // the accessToken from the server's answer.
        return api("POST", "user-api/users", "{\"displayName\":\"" + name + "\",\"email\":\"v" + System.nanoTime()
                + "@example.com\",\"password\":\"secret123\",\"language\":\"en\"}", null).get("accessToken").getAsString();
    }
}
