/*
 * Runs the show and hide animations for FloatingActionMenu and decides which of its children count
 * as menu items. animateShow and animateHide use ViewPropertyAnimator on API 14 and above, and a
 * resource-loaded view Animation below it. A view tag under fam_view_hiding marks a hide in
 * progress. A show that arrives mid-hide can therefore cancel it and reverse it, while a second
 * hide is ignored. A child counts as a menu item if it is a FloatingActionButton, or if it or its
 * parent has a CoordinatorLayout anchor id that points to one.
 */
package com.quariren.android.widget.fam;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Build;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.animation.FastOutLinearInInterpolator;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.quariren.android.R;

public class MenuAnimationHelper {

    /**
     * Callbacks fired by FloatingActionMenu. onMenuOpened and onMenuClosed follow open and close.
     * onMenuItemClicked comes after the clicked item's FAB has finished hiding, and that FAB is
     * passed as item.
     */
    public interface OnMenuStateChangedListener {
        void onMenuOpened(FloatingActionMenu fab);
        void onMenuClosed(FloatingActionMenu fab);
        void onMenuHidden(FloatingActionMenu fab);
        void onMenuShown(FloatingActionMenu fab);

        void onMenuItemClicked(FloatingActionMenu fam, View item);
    }

    static final Interpolator linearInterpolator = new LinearInterpolator();
    static final Interpolator fastOutSlowInInterpolator = new FastOutSlowInInterpolator();
    /**
     * Hiding uses fastOutLinear and showing uses linearOutSlowIn, each over 200 ms.
     */
    static final Interpolator fastOutLinearInterpolator = new FastOutLinearInInterpolator();
    static final Interpolator linearOutSlowInInterpolator =
            new LinearOutSlowInInterpolator();
    static final Interpolator decelerateInterpolator = new DecelerateInterpolator();

    /** Hides the view with an animation */
    public static void animateHide(View view) {
        // hideLollipop delegates to hideWithAnimator, so API 21 and above animate the same way as
        // API 14 to 20.
        if (Build.VERSION.SDK_INT >= 21) {
            hideLollipop(view);
        } else if (Build.VERSION.SDK_INT >= 14) {
            hideWithAnimator(view);
        } else {
            hideLegacy(view);
        }
    }

    /** Shows the view with an animation */
    public static void animateShow(View view) {
        if (Build.VERSION.SDK_INT >= 21) {
            showLollipop(view);
        } else if (Build.VERSION.SDK_INT >= 14) {
            showWithAnimator(view);
        } else {
            showLegacy(view);
        }
    }

    private static void showLegacy(View view) {
        // Runs when the view is hidden or still hiding; a view that is VISIBLE and not hiding is
        // left as it is.
        if (view.getVisibility() != View.VISIBLE
                || Boolean.TRUE.equals(view.getTag(R.id.fam_view_hiding))) {

            // stop any running animation before starting the new one
            view.clearAnimation();
            // A GONE view draws nothing, so it is made VISIBLE before the fade-in starts.
            view.setVisibility(View.VISIBLE);
            // The overlay uses its own animation resources. isOverlay also treats a null view as
            // the overlay.
            Animation anim = AnimationUtils.loadAnimation(view.getContext(), isOverlay(view)
                    ? R.anim.fam_overlay_in : R.anim.fam_fab_in);
            anim.setDuration(200L);
            anim.setInterpolator(linearOutSlowInInterpolator);

            anim.setAnimationListener(new NoOpAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {}

            });
            view.startAnimation(anim);
        }
    }

    private static void showWithAnimator(final View view) {
        if (Boolean.TRUE.equals(view.getTag(R.id.fam_view_hiding)) ||
                view.getVisibility() != View.VISIBLE) {

            // Views that are not laid out yet, or are shown in the layout editor, jump straight to
            // the shown state instead of animating.
            if (ViewCompat.isLaidOut(view) && !view.isInEditMode()) {

                // start from the hidden state
                view.animate().cancel();
                // Only a fully hidden view is reset to zero. A view caught mid-hide is still
                // VISIBLE and animates back from its current values. For example, a hide cancelled
                // at alpha 0.4 rises from 0.4 to 1 over 200 ms.
                if (view.getVisibility() != View.VISIBLE) {
                    view.setAlpha(0f);

                    // The overlay only fades; it is never scaled.
                    if (!isOverlay(view)) {
                        view.setScaleY(0f);
                        view.setScaleX(0f);
                    }
                }

                view.animate()
                        .scaleX(1f)
                        .scaleY(1f)
                        .alpha(1f)
                        .setDuration(200L)
                        .setInterpolator(linearOutSlowInInterpolator)
                        .setListener(new AnimatorListenerAdapter() {

                            @Override
                            public void onAnimationStart(Animator animator) {
                                // The view becomes VISIBLE only when the animator starts, with
                                // alpha already at 0 for a hidden view, so it does not appear at
                                // full opacity.
                                view.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {
                            }

                        });
            } else {
                view.setVisibility(View.VISIBLE);
                view.setAlpha(1f);
                view.setScaleY(1f);
                view.setScaleX(1f);
            }
        }
    }

    private static void showLollipop(View view) {
        showWithAnimator(view);
    }

    private static void hideLegacy(final View view) {
        // Ignores a view that is already hiding or not VISIBLE, so repeated close calls start only
        // one hide.
        if (!Boolean.TRUE.equals(view.getTag(R.id.fam_view_hiding))
                && view.getVisibility() == View.VISIBLE) {
            Animation anim =
                    AnimationUtils.loadAnimation(view.getContext(), isOverlay(view)
                            ? R.anim.fam_overlay_out
                            : R.anim.fam_fab_out);
            anim.setInterpolator(fastOutLinearInterpolator);
            anim.setDuration(200L);

            anim.setAnimationListener(new NoOpAnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    // The tag lets a later show tell that this VISIBLE view is on its way out.
                    view.setTag(R.id.fam_view_hiding, Boolean.TRUE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Clearing the tag before going GONE leaves the view in the plain hidden state
                    // that the show methods expect.
                    view.setTag(R.id.fam_view_hiding, Boolean.FALSE);
                    view.setVisibility(View.GONE);
                }

            });

            view.startAnimation(anim);
        }
    }

    private static boolean isOverlay(View view) {
        // A null view counts as the overlay.
        return view == null || R.id.fab_menu_overlay == view.getId();
    }

    private static void hideWithAnimator(final View view) {
        if (!Boolean.TRUE.equals(view.getTag(R.id.fam_view_hiding))
                && view.getVisibility() == View.VISIBLE) {

            // Views that are not laid out, or are in the layout editor, go GONE immediately.
            if (ViewCompat.isLaidOut(view) && !view.isInEditMode()) {

                // Hide it
                view.animate().cancel();
                // The overlay only fades; items also shrink to scale 0.
                if (isOverlay(view)) {
                    view.animate()
                            .alpha(0f)
                            .setDuration(200L)
                            .setInterpolator(fastOutLinearInterpolator)
                            .setListener(new AnimatorListenerAdapter() {

                                // Set in onAnimationCancel. The end callback that follows a cancel
                                // then skips setting GONE, so a show that cancels this hide keeps
                                // the view VISIBLE.
                                private boolean cancelled;

                                @Override
                                public void onAnimationStart(Animator animation) {
                                    view.setTag(R.id.fam_view_hiding, Boolean.TRUE);
                                    cancelled = false;
                                    // The view stays VISIBLE during the fade so that it is still
                                    // drawn.
                                    view.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {
                                    // The tag is cleared on cancel as well, so the view is no
                                    // longer treated as hiding.
                                    view.setTag(R.id.fam_view_hiding, Boolean.FALSE);
                                    cancelled = true;
                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    view.setTag(R.id.fam_view_hiding, Boolean.FALSE);
                                    if (!cancelled) {
                                        view.setVisibility(View.GONE);
                                    }
                                }

                            });
                } else {
                    // Same listener logic as the overlay branch; only the scale targets differ.
                    view.animate()
                            .scaleX(0f)
                            .scaleY(0f)
                            .alpha(0f)
                            .setDuration(200L)
                            .setInterpolator(fastOutLinearInterpolator)
                            .setListener(new AnimatorListenerAdapter() {
                                private boolean cancelled;

                                @Override
                                public void onAnimationStart(Animator animation) {
                                    view.setTag(R.id.fam_view_hiding, Boolean.TRUE);
                                    cancelled = false;
                                    view.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {
                                    view.setTag(R.id.fam_view_hiding, Boolean.FALSE);
                                    cancelled = true;
                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    view.setTag(R.id.fam_view_hiding, Boolean.FALSE);
                                    if (!cancelled) {
                                        view.setVisibility(View.GONE);
                                    }
                                }

                            });
                }
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }

    private static void hideLollipop(View view) {
        hideWithAnimator(view);
    }


    /**
     * Leaves out the main button and the overlay by id; parent is used only to look up anchors.
     */
    public static boolean isMenuItem(View parent, View child) {
        return parent != null &&
                child != null &&
                child.getId() != R.id.fam_fab_open &&
                child.getId() != R.id.fab_menu_overlay &&
                isFabOrAnchored(parent, child);
    }

    /**
     * Not the exact negation of isMenuItem: null views and the two reserved ids make both methods
     * false. initViews sets the children this accepts to GONE.
     */
    public static boolean isNonMenuItem(View parent, View child) {
        return parent != null &&
                child != null &&
                child.getId() != R.id.fam_fab_open &&
                child.getId() != R.id.fab_menu_overlay &&
                !isFabOrAnchored(parent, child);
    }

    public static boolean isFabOrAnchored(View parent, View child) {
        return child != null &&
                (child instanceof FloatingActionButton || isAnchoredToFab(parent, child));
    }

    public static boolean isAnchoredToFab(View parent, View child) {
        // Checks the child's own anchor and then its parent's, so a view nested in an anchored
        // container also counts. For example, a label inside a layout anchored to a FAB is a menu
        // item.
        return getAnchorView(parent, child) instanceof FloatingActionButton ||
                (child.getParent() != null &&
                        getAnchorView(parent, (View) child.getParent())
                        instanceof FloatingActionButton);
    }

    public static View getAnchorView(View parent, View child) {
        if (child == null || parent == null) return null;

        try {
            CoordinatorLayout.LayoutParams params;
            // For a child inside a CardView, the card's layout params are read, so the card's
            // anchor stands for the child.
            if (child.getParent() instanceof CardView) {
                params = (CoordinatorLayout.LayoutParams)
                        ((CardView) child.getParent()).getLayoutParams();
            } else {
                params = (CoordinatorLayout.LayoutParams) child.getLayoutParams();
            }

            // -1 means no anchor is set. findViewById searches only under parent and may return
            // null.
            return params.getAnchorId() != -1 ? parent.findViewById(params.getAnchorId()) : null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Empty implementations, so the legacy animation code overrides only the callbacks it needs.
     */
    static class NoOpAnimationListener implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

    }

}
