/*
 * Lets the user replace their profile picture. start() opens it with the current picture URL,
 * which is loaded as an avatar into a Picasso target. The user picks an image from the gallery or,
 * once permissions are granted, takes one with the camera. Either image goes to UCrop for a square
 * crop. The crop output then opens ProfilePicturePreviewActivity for result, and this activity
 * finishes once that preview reports UPDATED_OK or UPDATED_ERROR. The camera photo file is the
 * only state saved across recreation, since the activity may be destroyed while the camera app is
 * open.
 */
package com.quariren.android.settings;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.permissions.request.PermissionRequester;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.quariren.android.R;
import com.quariren.android.activity.AbstractBaseActivity;
import com.quariren.android.avatar.AvatarBuilder;
import com.quariren.android.utils.BitmapUtils2;
import com.quariren.android.utils.FileUtils2;
import com.quariren.android.utils.QuarirenFileProvider;
import com.quariren.android.utils.Toaster;
import com.yalantis.ucrop.UCrop;

import io.reactivex.disposables.CompositeDisposable;

import java.io.File;
import java.io.IOException;

public class ChangeProfilePictureActivity extends AbstractBaseActivity {

    private static final String ARG_PICTURE_URL = "ARG_PICTURE_URL";
    private static final String STATE_CAMERA_PHOTO_FILE = "STATE_CAMERA_PHOTO_FILE";

    private static final int REQUEST_PICTURE_GALLERY = 4234;
    private static final int REQUEST_PICTURE_CAMERA = 7456;
    private static final int REQUEST_CROP = 3421;
    /**
     * Package-private because ProfilePicturePreviewActivity.start uses it as its request code.
     */
    static final int REQUEST_PREVIEW = 54366;

    /**
     * Custom result codes, distinct from RESULT_OK (-1) and RESULT_CANCELED (0), so
     * onActivityResult looks for them outside the RESULT_OK branch.
     */
    static final int UPDATED_OK = 321;
    static final int UPDATED_ERROR = 543;

    @BindView(R.id.dialogChangeProfilePictureImage)
    ImageView picture;
    @BindView(R.id.dialogChangeProfilePictureUploadButton)
    Button upload;
    @BindView(R.id.dialogChangeProfilePictureCameraButton)
    Button camera;


    private String pictureUrl;
    /**
     * Target file the camera app writes into; onActivityResult reads the photo from here rather
     * than from the result intent.
     */
    private File cameraPhotoFile;

    private PermissionRequester permissions;
    private CompositeDisposable disposables;

    public static void start(Context context, String pictureUrl) {
        Intent starter = new Intent(context, ChangeProfilePictureActivity.class);
        starter.putExtra(ARG_PICTURE_URL, pictureUrl);
        context.startActivity(starter);
    }

    @OnClick(R.id.dialogChangeProfilePictureUploadButton)
    void onUploadClick() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, getString(R.string.select_picture)), REQUEST_PICTURE_GALLERY);
    }

    @OnClick(R.id.dialogChangeProfilePictureCameraButton)
    void cameraClick() {
        // The subscription is held in disposables so onDestroy can dispose it if the permission
        // result arrives after the activity is gone.
        disposables.add(permissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                .subscribe(this::launchCamera));
    }

    private void launchCamera(Boolean granted) throws Exception {
        if (granted) {
            // Reset first so a failed file creation leaves null, and a file from an earlier
            // attempt is never reused; when null, the camera is not launched.
            cameraPhotoFile = null;
            try {
                cameraPhotoFile = FileUtils2.createImageFile();
            } catch (IOException ex) {
                ex.printStackTrace();
            }

            if (cameraPhotoFile != null) {
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera gets a content URI from the file provider, and writes the full-size
                // photo there.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, QuarirenFileProvider.getUriForFile(this, cameraPhotoFile));
                startActivityForResult(takePictureIntent, REQUEST_PICTURE_CAMERA);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // no title bar
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);


        setContentView(R.layout.dialog_profile_picture);
        ButterKnife.bind(this);

        disposables = new CompositeDisposable();
        permissions = new PermissionRequester(this);

        pictureUrl = getIntent().getStringExtra(ARG_PICTURE_URL);
        // Restores the camera file path written by onSaveInstanceState, so a camera result after
        // recreation can still be found.
        if (savedInstanceState != null && savedInstanceState.getString(STATE_CAMERA_PHOTO_FILE) != null) {
            cameraPhotoFile = new File(savedInstanceState.getString(STATE_CAMERA_PHOTO_FILE));
        }

        new AvatarBuilder(this)
                .setUrl(pictureUrl)
                .setSize(R.dimen.app_avatar_xxlarge_width_height)
                .setBorderWidth(R.dimen.app_avatar_border)
                .setBorderColor(R.color.blue)
                .loadIntoTarget(pictureTarget);
    }

    /**
     * Kept in a field because Picasso holds targets weakly; a local target could be collected
     * before the avatar loads.
     */
    private final Target pictureTarget = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            picture.setImageDrawable(BitmapUtils2.bitmapToDrawable(ChangeProfilePictureActivity.this, bitmap));
        }

        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
            picture.setImageDrawable(errorDrawable);
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            picture.setImageDrawable(placeHolderDrawable);
        }
    };

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (cameraPhotoFile != null) {
            outState.putString(STATE_CAMERA_PHOTO_FILE, cameraPhotoFile.getAbsolutePath());
        }
    }

    @Override
    protected void onDestroy() {
        disposables.dispose();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK continues the gallery → crop → preview chain; cancelling any of those
        // steps leaves the screen open.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_PICTURE_GALLERY) {
                if (data != null && data.getData() != null) {
                    cropImage(data.getData());
                }
            } else if (requestCode == REQUEST_PICTURE_CAMERA) {
                // Camera results carry no image data, so the URI is rebuilt from the saved file.
                cropImage(QuarirenFileProvider.getUriForFile(this, cameraPhotoFile));
            } else if (requestCode == REQUEST_CROP) {
                showCropResult(data);
            }
        } else if (requestCode == REQUEST_PREVIEW) {
            if (resultCode == UPDATED_OK) {
                // pass it on up
                finish();
            } else if (resultCode == UPDATED_ERROR) {
                Toaster.showToast(this, "Error updating profile picture.");
                finish();
            }

        }
    }

    private void cropImage(Uri sourceUri) {
        UCrop.Options options = new UCrop.Options();
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
        // Quality 100 keeps the JPEG crop as lossless as the format allows before preview and
        // upload.
        options.setCompressionQuality(100);
        options.setToolbarColor(ContextCompat.getColor(this, R.color.white));
        options.setStatusBarColor(ContextCompat.getColor(this, R.color.light_grey));
        options.setActiveWidgetColor(ContextCompat.getColor(this, R.color.pink));
        options.setToolbarWidgetColor(ContextCompat.getColor(this, R.color.pink));

        // The output is a fixed cache file, so each crop overwrites the previous one; the 1:1
        // ratio yields a square avatar.
        UCrop.of(sourceUri, Uri.fromFile(new File(getCacheDir(), "ProfilePic")))
                .withOptions(options)
                .withAspectRatio(1, 1)
                .start(this, REQUEST_CROP);
    }

    private void showCropResult(Intent data) {
        // The cropped file's URI is read from the crop result; when it is null, nothing further
        // happens.
        final Uri resultUri = UCrop.getOutput(data);
        if (resultUri != null) {
            ProfilePicturePreviewActivity.start(this, resultUri);
        }
    }
}
