/*
 * Sets window flags and system UI visibility flags on an activity and adds or removes a
 * touch-blocking progress overlay over its content view. The flag getters build system UI bit
 * masks, while applyMode and clearMode add or clear window flags; reset() returns soft input and
 * system UI to defaults. The overlay is found again by its tag, which ties showBlockingProgress to
 * hideBlockingProgress.
 */
package com.quariren.android.utils;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Window flags, system UI visibility flags and a blocking progress overlay.
 */
public final class ScreenUtils {

    /**
     * Tag that marks the overlay so it is found again and never added twice.
     */
    private static final String PROGRESS_TAG = "ScreenUtils.blockingProgress";

    private ScreenUtils() {
    }

    /**
     * Both methods default to doing nothing, so implementers override only what they need.
     */
    public interface ImmersiveListener {
        default void setImmersiveFlags() {
        }

        default void applyImmersiveFlags() {
        }
    }

    public static void keepScreenOn(Activity activity) {
        // The window stays awake until allowScreenOff clears the same flag.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public static void allowScreenOff(Activity activity) {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Bars hidden, layout stable under them.
     */
    public static int getHiddenUiFlags() {
        // The LAYOUT flags keep content laid out as if the bars were hidden, so it does not jump
        // when the bars show or hide.
        return View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN;
    }

    /**
     * Hidden bars that come back only for a moment on a swipe.
     */
    public static int getImmersiveFlags() {
        return getHiddenUiFlags() | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    }

    public static int getDecorFlags() {
        // Same mask as getHiddenUiFlags.
        return getHiddenUiFlags();
    }

    public static int getContentFlags() {
        // Same mask as getImmersiveFlags.
        return getImmersiveFlags();
    }

    /**
     * The recorder runs full screen.
     */
    public static int getRecorderMode() {
        // A window flag, so it goes through applyMode and clearMode, not setSystemUiVisibility.
        return WindowManager.LayoutParams.FLAG_FULLSCREEN;
    }

    public static void applyMode(Activity activity, int flags) {
        // addFlags sets the given bits on the window and leaves the other flags as they are; a
        // null activity is ignored.
        if (activity != null) activity.getWindow().addFlags(flags);
    }

    public static void clearMode(Activity activity, int flags) {
        if (activity != null) activity.getWindow().clearFlags(flags);
    }

    /**
     * Back to the default soft input handling and visible system bars.
     */
    public static void reset(Activity activity) {
        if (activity == null) return;
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);
        // Setting visible clears all hide and immersive bits at once; window flags added by
        // applyMode or keepScreenOn stay.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    /**
     * Covers the content with a spinner that takes every touch until hideBlockingProgress.
     */
    public static void showBlockingProgress(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // A second call while the overlay is shown does nothing, so one hide removes it.
        if (content == null || content.findViewWithTag(PROGRESS_TAG) != null) return;
        FrameLayout overlay = new FrameLayout(activity);
        overlay.setTag(PROGRESS_TAG);
        // A clickable view consumes touches, so nothing under it receives them.
        overlay.setClickable(true);
        overlay.addView(new ProgressBar(activity), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Added last at full size, the overlay draws above all other content.
        content.addView(overlay, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public static void hideBlockingProgress(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        View overlay = content != null ? content.findViewWithTag(PROGRESS_TAG) : null;
        // Does nothing when no overlay is shown, so it is fine to call twice.
        if (overlay != null) content.removeView(overlay);
    }
}
