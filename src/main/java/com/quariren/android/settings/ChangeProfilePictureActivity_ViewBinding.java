/*
 * Binds ChangeProfilePictureActivity's views. The constructor looks up the picture and both
 * buttons in the source view and assigns them to the activity's fields. It also attaches debounced
 * click listeners that call onUploadClick and cameraClick. unbind reverses this by clearing the
 * fields and the listeners.
 */
package com.quariren.android.settings;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quariren.android.R;

public class ChangeProfilePictureActivity_ViewBinding implements Unbinder {

    private ChangeProfilePictureActivity target;

    /**
     * The button views are kept so unbind can remove their listeners after the activity's fields
     * are cleared.
     */
    private View uploadButtonView;
    private View cameraButtonView;

    @UiThread
    public ChangeProfilePictureActivity_ViewBinding(final ChangeProfilePictureActivity target,
                                                    View source) {
        this.target = target;

        target.picture = Utils.findRequiredViewAsType(source, R.id.dialogChangeProfilePictureImage, "field 'picture'", ImageView.class);
        // findRequiredView throws when the id is absent, and the description string names the
        // field and method in that error.
        View upload = Utils.findRequiredView(source, R.id.dialogChangeProfilePictureUploadButton, "field 'upload' and method 'onUploadClick'");
        target.upload = Utils.castView(upload, R.id.dialogChangeProfilePictureUploadButton, "field 'upload'", Button.class);
        uploadButtonView = upload;
        upload.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onUploadClick();
            }
        });

        View camera = Utils.findRequiredView(source, R.id.dialogChangeProfilePictureCameraButton, "field 'camera' and method 'cameraClick'");
        target.camera = Utils.castView(camera, R.id.dialogChangeProfilePictureCameraButton, "field 'camera'", Button.class);
        cameraButtonView = camera;
        camera.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.cameraClick();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        ChangeProfilePictureActivity target = this.target;
        // unbind may run only once; target is nulled first, so a second call throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.picture = null;
        target.upload = null;
        target.camera = null;

        uploadButtonView.setOnClickListener(null);
        uploadButtonView = null;

        cameraButtonView.setOnClickListener(null);
        cameraButtonView = null;
    }
}
