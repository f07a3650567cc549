/*
 * Moves each registered image up as the RecyclerView scrolls, based on how far the image's top
 * sits from an anchor line at the vertical centre of the list. The anchor is measured once, on the
 * first scroll event with children, and then reused. The images list is only read here.
 */
package com.quariren.android.parallax;

import android.graphics.Rect;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shifts the registered images vertically while a RecyclerView scrolls.
 */

public class ParallaxScrollListener extends RecyclerView.OnScrollListener {

    View currentImage;
    int maxOffset = 150;
    protected List<ImageView> images = new ArrayList<ImageView>();

    View firstChild = null;
    float anchorY = -1f;
    Rect visibleRect = new Rect();

    public void attachTo(RecyclerView recyclerView) {
        recyclerView.addOnScrollListener(this);
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
    }

    /**
     * For example, clamp(-1, 3, 1) returns 1 and clamp(-1, -5, 1) returns -1.
     */
    public static float clamp(float min, float value, float max) {
        return Math.max(Math.min(value, max), min);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        float y_rel = -1f;
        if (recyclerView.getChildCount() > 0) {
            if (firstChild == null) {
                firstChild = recyclerView.getChildAt(0);
            }

            if (anchorY == -1) {
                // Integer division, so a list 1601 px tall with top 0 gives an anchor of 800. The
                // -1 sentinel makes this run only once.
                anchorY = recyclerView.getMeasuredHeight() / 2 + recyclerView.getTop();
            }

            for (int i = 0, count = images.size(); i < count; i++) {
                currentImage = images.get(i);
                currentImage.getGlobalVisibleRect(visibleRect);
                // relative position of the image top to the anchor, limited to [-1, 1]
                y_rel = clamp(-1, (anchorY - visibleRect.top) / currentImage.getHeight(), 1);
                float halfMax = -1.0f;
                ViewCompat.setTranslationY(currentImage, (halfMax + y_rel) * maxOffset);
            }
        }

    }
}
