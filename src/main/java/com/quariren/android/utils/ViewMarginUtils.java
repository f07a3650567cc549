/*
 * Sets a view's top margin from a dimension resource, through the parent's constraint set for
 * ConstraintLayout parents or through the layout params otherwise.
 */
package com.quariren.android.utils;

import android.support.annotation.DimenRes;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.view.View;
import android.view.ViewGroup;

import javax.annotation.Nonnull;

public class ViewMarginUtils {

    public static void setTopMargin(@Nonnull View target, @DimenRes int marginResId) {
        int margin = target.getResources().getDimensionPixelSize(marginResId);

        if (target.getParent() instanceof ConstraintLayout) {
            ConstraintLayout containerLayout = (ConstraintLayout) target.getParent();
            // The clone copies every child's constraints and applyTo writes them all back,
            // changing only this view's top margin, which is keyed by the view's id.
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(containerLayout);
            constraintSet.setMargin(target.getId(), ConstraintSet.TOP, margin);
            constraintSet.applyTo(containerLayout);
        } else if (target.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.LayoutParams layoutParams = target.getLayoutParams();
            ((ViewGroup.MarginLayoutParams)layoutParams).topMargin = margin;
            // Setting the params again triggers a new layout; views whose params lack margins are
            // left unchanged.
            target.setLayoutParams(layoutParams);
            target.postInvalidate();
        }
    }
}
