/*
 * Static bridge between processed media and device storage. It saves processed bitmaps into the
 * internal processed directory, loads bitmaps from URIs, copies finished items into DCIM/Quariren
 * and asks the media scanner to index them. The Async methods wrap the work in Single or
 * Completable, so nothing happens until subscription.
 */
package com.quariren.android.features.mystory.create.storage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.quariren.android.app.QuarirenSocialAppDelegate;
import com.quariren.android.utils.FileUtils2;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class MediaStoreHelper {

    /**
     * Relative path under the internal files directory; every processed bitmap lands at image.jpg
     * inside it.
     */
    public static final String processedDirectory = File.separator + "mystory" + File.separator + "processed";
    private static final String quarirenDirectory = File.separator + "Quariren";

    public static Single<File> saveProcessedBitmapAsync(Bitmap bitmap) {
        return Single.fromCallable(() -> saveProcessedBitmap(bitmap));
    }

    private static File saveProcessedBitmap(Bitmap bitmap) throws Exception {
        MediaFileCreator fileCreator = new MediaFileCreator(new AppStorage());
        return fileCreator.saveBitmap(bitmap, processedDirectory);
    }

    public static Single<Uri> copyToGalleryAsync(int mediaType, Uri inputUri) {
        return Single.fromCallable(() -> copyToGallery(inputUri, mediaType));
    }

    /**
     * Copies into DCIM/Quariren under a timestamped name, keeping the source's modification date.
     * The returned file Uri points at the copy, which the gallery sees only after
     * scanMediaFileAsync.
     */
    private static Uri copyToGallery(Uri inputUri, int mediaType) throws Exception {
        MediaFileCreator fileCreator = new MediaFileCreator(new AppStorage());
        File inputFile = FileUtils2.getFile(QuarirenSocialAppDelegate.getContext().getApplicationContext(), inputUri);
        File quarirenItem = fileCreator.createFileInDcim(mediaType, quarirenDirectory);
        // Commons IO creates the DCIM/Quariren directory if it is absent and overwrites an
        // existing file with the same timestamped name.
        FileUtils.copyFile(inputFile, quarirenItem, true);

        return Uri.fromFile(quarirenItem);
    }

    public static Bitmap loadBitmap(Uri resolvedURI) throws IOException {
        // Decodes the full-size image through the content resolver; UriImageProcessor scales it
        // afterwards.
        return MediaStore.Images.Media.getBitmap(QuarirenSocialAppDelegate.getContext().getContentResolver(), resolvedURI);
    }


    public static Completable scanMediaFileAsync(Context context, Uri quarirenItem) {
        return Completable.fromRunnable((Runnable) () -> broadcastMediaScan(quarirenItem, context));
    }

    @SuppressWarnings("deprecation")
    private static void broadcastMediaScan(Uri uri, Context context) {
        // KitKat and later scan just this one file; older releases broadcast ACTION_MEDIA_MOUNTED
        // for the whole external storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            mediaScanIntent.setData(uri);
            context.sendBroadcast(mediaScanIntent);
        } else {
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" +
                    Environment.getExternalStorageDirectory())));
        }
    }
}
