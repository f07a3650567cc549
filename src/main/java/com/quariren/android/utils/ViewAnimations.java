/*
 * Provides a press pulse animation and slide-in and slide-out helpers for views. The slide helpers
 * attach listeners that switch the view to a hardware layer while animating and restore its
 * previous layer type afterwards.
 */
package com.quariren.android.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

public class ViewAnimations {

    public static Animation createPressAnimation() {
        // Scales to 90% around the view's centre.
        ScaleAnimation pressAnimation = new ScaleAnimation(1.0f, 0.9f, 1.0f, 0.9f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        pressAnimation.setDuration(125L);
        // Two repeats in reverse mode give three 125 ms passes (shrink, grow, shrink), 375 ms in
        // all.
        pressAnimation.setRepeatCount(2);
        pressAnimation.setRepeatMode(Animation.REVERSE);
        return pressAnimation;
    }

    /**
     * Slides the view in from below its own height
     */
    public static void show(View view) {
        // Kept invisible while offset by its own height so it does not flash at its final spot; a
        // view not yet laid out has height 0 and appears without sliding.
        view.setVisibility(View.INVISIBLE);
        view.postInvalidate();
        view.setTranslationY(view.getHeight());
        view.setVisibility(View.VISIBLE);

        // ViewPropertyAnimator starts on its own on the next frame, so no start call is needed.
        view.animate()
                .translationY(0f)
                .setDuration(500L)
                .setListener(new ShowAnimatorListener(view));
    }

    /**
     * Slides the view down by its own height and hides it
     */
    public static void hide(View view) {
        // Moves relative to the current offset; the listener sets GONE when the slide ends.
        view.animate()
                .translationYBy(view.getHeight())
                .setDuration(750L)
                .setListener(new HideAnimatorListener(view));
    }

    public static class HideAnimatorListener extends AnimatorListenerAdapter {

        private final View view;
        private int previousLayerType;

        public HideAnimatorListener(View view) {
            if (view == null) throw new NullPointerException("Target view cannot be null");
            this.view = view;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            // Restores the layer type saved at start, then removes the view from layout.
            view.setLayerType(previousLayerType, null);
            view.setVisibility(View.GONE);
            view.clearAnimation();
        }

        @Override
        public void onAnimationStart(Animator animation) {
            super.onAnimationStart(animation);
            previousLayerType = view.getLayerType();
            // A hardware layer lets the GPU move a cached copy of the view during the animation.
            view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }

    }

    public static class ShowAnimatorListener extends AnimatorListenerAdapter {

        private final View view;
        private int previousLayerType;

        public ShowAnimatorListener(View view) {
            if (view == null) throw new NullPointerException("Target view cannot be null");
            this.view = view;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            // Restores the saved layer type; the view stays visible at its final position.
            view.setLayerType(previousLayerType, null);
            view.clearAnimation();
        }

        @Override
        public void onAnimationStart(Animator animation) {
            super.onAnimationStart(animation);
            previousLayerType = view.getLayerType();
            view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }

    }

}
