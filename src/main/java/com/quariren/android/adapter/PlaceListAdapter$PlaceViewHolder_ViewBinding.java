/*
 * Binds the three views of a place list row to the fields of a PlaceViewHolder, and clears them
 * again. The constructor looks up each view by its platform id and fails if one is missing or has
 * the wrong type. unbind nulls the fields and may be called only once per binding.
 */
package com.quariren.android.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class PlaceListAdapter$PlaceViewHolder_ViewBinding implements Unbinder {
    private PlaceListAdapter.PlaceViewHolder target;

    @UiThread
    public PlaceListAdapter$PlaceViewHolder_ViewBinding(PlaceListAdapter.PlaceViewHolder target, View source) {
        this.target = target;

        // Each lookup throws if the id is absent or the view is not of the given class; the quoted
        // string names the field in that error.
        target.checkBox = Utils.findRequiredViewAsType(source, android.R.id.checkbox, "field 'checkBox'", CheckBox.class);
        target.icon = Utils.findRequiredViewAsType(source, android.R.id.icon, "field 'icon'", ImageView.class);
        target.text1 = Utils.findRequiredViewAsType(source, android.R.id.text1, "field 'text1'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        PlaceListAdapter.PlaceViewHolder target = this.target;
        // A second unbind throws rather than silently succeeding.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.checkBox = null;
        target.icon = null;
        target.text1 = null;
    }
}
