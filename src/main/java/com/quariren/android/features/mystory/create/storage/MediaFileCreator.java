/*
 * Chooses file locations and names for captured and processed media: fixed names under the
 * internal files directory and timestamped names under a public DCIM subdirectory. It also
 * supplies the MIME-based media type code used across the feature. The integer type follows
 * getMediaType's codes; only 3 selects video names, so any other value gives an image name.
 */
package com.quariren.android.features.mystory.create.storage;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.annotation.VisibleForTesting;

import com.quariren.android.features.mystory.create.recorder.util.ThreadGuard;
import com.quariren.android.network2.MimeTypeUtilKt;
import com.quariren.android.utils.BitmapUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.io.FileUtils;

public final class MediaFileCreator {

    private final static String dcimDirectory = Environment.DIRECTORY_DCIM;

    // 3 = video, 1 = image, 0 = unknown
    public static int getMediaType(Uri uri) {
        String mimeType = MimeTypeUtilKt.getMimeType(uri);
        if (mimeType != null) {
            if (mimeType.startsWith("video/")) {
                return 3;
            } else if (mimeType.startsWith("image/")) {
                return 1;
            }
        }
        return 0;
    }

    private final AppStorage storage;

    public MediaFileCreator(AppStorage storage) {
        this.storage = storage;
    }

    public File createFileInInternalStorage(int type, String sub) {
        File dir = new File(storage.getInternalFilesDir(), sub);
        // Names are fixed per type, so repeated calls with the same type and sub return the same
        // path, and later writes overwrite earlier ones.
        dir.mkdirs();

        return new File(dir, defaultFileName(type));
    }

    public File createFileInDcim(int type, String sub) {
        File dcimDirectory = storage.getPublicDirectory(MediaFileCreator.dcimDirectory);
        File quarirenDirectory = new File(dcimDirectory, sub);
        // The subdirectory is not created here; whatever writes to the returned file has to create
        // it.
        return new File(quarirenDirectory, buildTimestampedName(type));
    }

    public File saveBitmap(Bitmap bitmap, String directory) throws IOException {
        ThreadGuard.assertNotMainThread();
        // Type 1 makes the file image.jpg, overwritten on every save to the same directory.
        File bitmapFile = createFileInInternalStorage(1, directory);
        FileUtils.writeByteArrayToFile(bitmapFile, BitmapUtils.toByteArray(bitmap));
        return bitmapFile;
    }

    @VisibleForTesting
    public static String buildTimestampedName(int type) {
        final String pattern = 3 == type ? "'MP4_'yyyyMMdd_HHmmss'.mp4'"
                : "'IMG_'yyyyMMdd_HHmmss'.jpg'";
        // Locale.US keeps the digits ASCII whatever the device locale; names are unique only to
        // the second.
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }

    @VisibleForTesting
    public static String defaultFileName(int type) {
        return 3 == type ? "video.mp4" : "image.jpg";
    }
}
