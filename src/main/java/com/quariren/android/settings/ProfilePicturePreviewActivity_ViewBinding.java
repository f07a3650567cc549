/*
 * Binds ProfilePicturePreviewActivity's views. The constructor assigns the image and toolbar
 * fields from the source view. It then wires the save button to onSaveClick through a debounced
 * listener, which guards against repeated quick taps. unbind clears those fields and removes the
 * listener.
 */
package com.quariren.android.settings;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quariren.android.R;

public class ProfilePicturePreviewActivity_ViewBinding implements Unbinder {

    private ProfilePicturePreviewActivity target;

    private View saveButtonView;

    @UiThread
    public ProfilePicturePreviewActivity_ViewBinding(final ProfilePicturePreviewActivity target,
                                                     View source) {
        this.target = target;

        target.image = Utils.findRequiredViewAsType(source, R.id.profilePicturePreviewImage, "field 'image'", ImageView.class);
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.profilePicturePreviewToolbar, "field 'toolbar'", Toolbar.class);

        // The save button has no field of its own, so the view is kept only to remove its listener
        // in unbind.
        View save = Utils.findRequiredView(source, R.id.profilePictureSaveButton, "method 'onSaveClick'");
        saveButtonView = save;
        save.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSaveClick();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        ProfilePicturePreviewActivity target = this.target;
        // Clearing target before the fields makes a second unbind call throw here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.image = null;
        target.toolbar = null;

        saveButtonView.setOnClickListener(null);
        saveButtonView = null;
    }
}
