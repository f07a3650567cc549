package com.quariren.android.utils;

import android.view.View;

public class ViewVisibility {

    /**
     * Changes the view visibility only if it's changed.
     * Ensures that view tree is not touched unless it's necessary
     *
     * @param view
     * @param visibility new visibility
     */
    public static void setVisibilityIfChanged(View view, int visibility) {
        // A null view is ignored. An unchanged visibility makes no call, so nothing is relaid out.
        if (view == null) return;
        if (view.getVisibility() != visibility) view.setVisibility(visibility);
    }

}
