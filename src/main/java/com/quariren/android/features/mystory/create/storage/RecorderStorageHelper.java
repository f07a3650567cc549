/*
 * Storage helpers for the recorder: captured photos and videos go to fixed names under the
 * internal mystory/capture directory, and a video file can be checked for a video track before
 * use.
 */
package com.quariren.android.features.mystory.create.storage;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.quariren.android.utils.Logger2;

import io.reactivex.Single;

import java.io.File;

public class RecorderStorageHelper {

    private static final String captureDirectory = File.separator + "mystory" + File.separator + "capture";

    public static Single<File> saveCapturedBitmapAsync(Bitmap bitmap) {
        return Single.fromCallable(() -> saveCapturedBitmap(bitmap));
    }

    private static File saveCapturedBitmap(Bitmap bitmap) throws Exception {
        MediaFileCreator fileCreator = new MediaFileCreator(new AppStorage());
        return fileCreator.saveBitmap(bitmap, captureDirectory);
    }

    public static File createCaptureVideoFile() {
        MediaFileCreator fileCreator = new MediaFileCreator(new AppStorage());
        // Returns the path capture/video.mp4 with its directory made but the file not yet written;
        // each call gives the same path.
        return fileCreator.createFileInInternalStorage(3, captureDirectory);
    }

    public static boolean isValidVideo(Context context, File sourceVideo) {
        try {
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            mediaMetadataRetriever.setDataSource(context, Uri.fromFile(sourceVideo));
            String hasVideo = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO);
            // Only an explicit "yes" for the has-video key passes; audio-only files, unknown
            // formats and any exception give false.
            return "yes".equals(hasVideo);
        } catch (Exception e) {
            Logger2.logException("RecorderStorageHelper", "isValidVideo error!", e);
            return false;
        }
    }
}
