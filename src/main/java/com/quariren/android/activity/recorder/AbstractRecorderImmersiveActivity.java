/*
 * Keeps the recorder screen immersive by setting system UI flags again. Content-view flags are
 * applied when the window gains focus; decor-view flags are applied when system UI visibility or
 * decor focus changes, and again 500 ms after a back or volume key. The decor listeners are set in
 * onResume and removed in onPause, so they act only while the activity is resumed. finish also
 * tracks a stream analytics event when a stream entity is held.
 */
package com.quariren.android.activity.recorder;

import android.view.KeyEvent;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.quariren.android.analytics.AnalyticsRegistry;
import com.quariren.android.analytics.event.StreamEvent;
import com.quariren.android.utils.ScreenUtils;
import com.quariren.sdk.model.StreamEntity;

public abstract class AbstractRecorderImmersiveActivity extends AbstractRecorderChronometerActivity
        implements ScreenUtils.ImmersiveListener {

    @Override
    public void onWindowFocusChanged(boolean focus) {
        super.onWindowFocusChanged(focus);
        if (focus) {
            // An exception while setting the flags is printed and logged to Crashlytics instead of
            // being thrown, so a focus change cannot crash the activity.
            try {
                applyImmersiveFlags();
            } catch (Exception ex) {
                ex.printStackTrace();
                Crashlytics.logException(ex);
            }
        }
    }

    @SuppressWarnings("Convert2MethodRef")
    @Override
    protected void onResume() {
        super.onResume();

        View root = getWindow().getDecorView();
        if (root != null) {
            // Any visibility change, such as the system bars appearing, sets the decor flags again
            // right away.
            root.setOnSystemUiVisibilityChangeListener((visibility) -> {
                onSystemUiVisibilityChanged(visibility);
            });

            root.setOnFocusChangeListener((v, hasFocus) -> {
                onViewFocusChanged(v, hasFocus);
            });
        }
    }

    private void onSystemUiVisibilityChanged(int visibility) {
        buildResumeExtras();
    }

    private void onViewFocusChanged(View v, boolean hasFocus) {
        buildResumeExtras();
    }

    @Override
    protected void onPause() {
        super.onPause();
        View root = getWindow().getDecorView();
        if (root != null) {
            root.setOnSystemUiVisibilityChangeListener(null);
            root.setOnFocusChangeListener(null);
        }
    }

    private void hasCanBePoppedFragment() {
        // Sets the decor flags again 500 ms later through lifecycleHelper, after the key has been
        // handled.
        lifecycleHelper.postDelayed(this::buildResumeExtras, 500L);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN ||
                keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            hasCanBePoppedFragment();
        }
        // The listed keys still go to super, so their default handling stays the same.
        return super.onKeyDown(keyCode, event);
    }

    public void buildResumeExtras() {
        View root = getWindow().getDecorView();
        if (root != null) {
            int flags = ScreenUtils.getDecorFlags();
            root.setSystemUiVisibility(flags);
        }
    }

    @Override
    public void applyImmersiveFlags() {
        // The content view gets different flags from the decor view that buildResumeExtras sets,
        // taken from ScreenUtils.getContentFlags.
        View root = getWindow().getDecorView().findViewById(android.R.id.content);
        if (root != null) {
            int flags = ScreenUtils.getContentFlags();
            root.setSystemUiVisibility(flags);
        }
    }

    @Override
    public void finish() {
        super.finish();

        // The event runs after super.finish, tagged START, with the shown stream; nothing is
        // tracked when there is no shown stream.
        StreamEntity entity = getStreamEntity();
        if (entity != null) {
            AnalyticsRegistry.INSTANCE.getTracker().track(new StreamEvent(StreamEvent.Action.START, entity));
        }
    }

}
