/*
 * Keeps the activity's system UI hidden. Whenever the window gains focus, the content view gets
 * ScreenUtils' immersive flags. While resumed, any system UI visibility change or decor focus
 * change reapplies the hidden flags on the decor view, and Back or volume keys reapply them after
 * 500 ms. Listeners are attached in onResume and removed in onPause, so no callbacks arrive while
 * paused.
 */
package com.quariren.android.activity;

import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.crashlytics.android.Crashlytics;
import com.quariren.android.utils.ScreenUtils;

public abstract class AbstractImmersiveActivity extends AbstractBaseActivity implements ScreenUtils.ImmersiveListener {

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Failures are logged to Crashlytics instead of thrown, so a focus change cannot crash
            // the activity.
            try {
                setImmersiveFlags();
            } catch (final Exception e) {
                Crashlytics.logException(e);
            }
        }
    }

    @Override protected void onResume() {
        super.onResume();
        final Window window = getWindow();
        final View decor = window.getDecorView();
        if (decor != null) {
            decor.setOnSystemUiVisibilityChangeListener(this::onSystemUiVisibilityChanged);
            decor.setOnFocusChangeListener(this::onViewFocusChanged);
        }
    }

    private void onSystemUiVisibilityChanged(final int visibility) {
        hideSystemUi();
    }

    private void onViewFocusChanged(final View view, final boolean hasFocus) {
        hideSystemUi();
    }

    @Override protected void onPause() {
        super.onPause();
        final Window window = getWindow();
        final View decor = window.getDecorView();
        if (decor != null) {
            decor.setOnSystemUiVisibilityChangeListener(null);
            decor.setOnFocusChangeListener(null);
        }
    }

    private void close() {
        lifecycleHelper.postDelayed(this::hideSystemUi, 500L);
    }

    /**
     * The key is still passed to super, so Back still navigates and volume still changes; the hide
     * is only scheduled.
     */
    @Override public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK ||
            keyCode == KeyEvent.KEYCODE_VOLUME_DOWN ||
            keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            close();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Sets the hidden flags on the decor view, whereas setImmersiveFlags sets ScreenUtils' other
     * flag set on the content view.
     */
    public void hideSystemUi() {
        final Window window = getWindow();
        final View decor = window.getDecorView();
        if (decor != null) {
            final int flags = ScreenUtils.getHiddenUiFlags();
            decor.setSystemUiVisibility(flags);
        }
    }

    @Override public void setImmersiveFlags() {
        final Window window = getWindow();
        final View decor = window.getDecorView();
        final View content = decor.findViewById(android.R.id.content);
        if (content != null) {
            final int flags = ScreenUtils.getImmersiveFlags();
            content.setSystemUiVisibility(flags);
        }
    }
}
