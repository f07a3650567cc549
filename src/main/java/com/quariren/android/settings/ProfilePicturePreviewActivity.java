/*
 * Previews the cropped picture passed as the intent data and uploads it on save. The save handler
 * shows a non-cancellable progress dialog and encodes the displayed bitmap as a Base64 string. It
 * then sends the string through the user repository. Both success and failure are posted through
 * lifecycleHelper, then set UPDATED_OK or UPDATED_ERROR, dismiss the dialog and finish, leaving
 * ChangeProfilePictureActivity to react.
 */
package com.quariren.android.settings;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.MenuItem;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quariren.android.R;
import com.quariren.android.activity.AbstractBaseActivity;
import com.quariren.android.session.UserSession;
import com.quariren.android.utils.BackgroundTask;
import com.quariren.android.utils.BitmapUtils;
import com.quariren.domain.repository.UserRepository2;
import com.quariren.sdk.model.Base64Avatar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfilePicturePreviewActivity extends AbstractBaseActivity {

    @BindView(R.id.profilePicturePreviewImage)
    ImageView image;
    @BindView(R.id.profilePicturePreviewToolbar)
    Toolbar toolbar;

    private ProgressDialog progressDialog;

    @OnClick(R.id.profilePictureSaveButton)
    void onSaveClick() {
        showProgress();
        // Relies on the drawable set by setImageURI being a BitmapDrawable; any other drawable
        // type would throw ClassCastException here.
        byte[] bytes = BitmapUtils.toByteArray(((BitmapDrawable) image.getDrawable()).getBitmap());


        Base64Avatar base64Avatar = new Base64Avatar()
                .avatar(Base64.encodeToString(bytes, Base64.DEFAULT));

        UserRepository2.Factory.create(UserSession.getGraph()).uploadAvatar2(base64Avatar, new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.isSuccessful()) {
                    // Both outcomes go through lifecycleHelper.post as named tasks rather than
                    // touching the activity directly from the network callback.
                    lifecycleHelper.post(BackgroundTask.NamedTask.create("updateProfileSuccess", () -> finishWithSuccess()));
                } else {
                    // A non-2xx response is handled the same as a network failure.
                    postFailure();
                }
            }
            private void finishWithSuccess() {
                // The result code is set before finish so the caller's onActivityResult receives
                // it.
                setResult(ChangeProfilePictureActivity.UPDATED_OK);
                dismissAndFinish(progressDialog);
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                postFailure();
            }
            private void postFailure() {
                lifecycleHelper.post(BackgroundTask.NamedTask.create("updateProfileFailure", () -> finishWithError()));
            }
            private void finishWithError() {
                setResult(ChangeProfilePictureActivity.UPDATED_ERROR);
                dismissAndFinish(progressDialog);
            }
        });
    }

    private void showProgress() {
        // Created lazily on the first save and reused on later saves.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.uploading_profile_picture_btn));
        }
        progressDialog.show();
        // Non-cancellable, so the user cannot dismiss it while the upload is pending; only
        // dismissAndFinish closes it.
        progressDialog.setCancelable(false);
    }

    /**
     * The parameter shadows the field; callers pass the field, which stays null if showProgress
     * never ran.
     */
    private void dismissAndFinish(ProgressDialog progressDialog) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        finish();
    }

    public static void start(Activity context, Uri imageUri) {
        Intent starter = new Intent(context, ProfilePicturePreviewActivity.class);
        starter.setData(imageUri);
        // Started for result with REQUEST_PREVIEW so the caller can match the UPDATED_OK or
        // UPDATED_ERROR code this activity sets.
        context.startActivityForResult(starter, ChangeProfilePictureActivity.REQUEST_PREVIEW);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_picture_preview);
        ButterKnife.bind(this);

        setupToolbar();

        image.setImageURI(getIntent().getData());
    }

    private void setupToolbar() {
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes without setting a result, so the caller sees a cancel and stays open for
        // another choice.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


}
