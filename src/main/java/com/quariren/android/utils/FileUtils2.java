/*
 * Resolves a uri to a file system path and creates a uniquely named JPEG file in the public
 * pictures directory.
 */
package com.quariren.android.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class FileUtils2 {

    private FileUtils2() {
    }

    /**
     * The file system path behind a file: or media content: uri, or null when it has none.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) return null;
        // file: uris carry the path themselves, so no query is needed.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) return uri.getPath();
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) return null;
        String[] projection = {MediaStore.MediaColumns.DATA};
        // Try-with-resources closes the cursor on every path and accepts a null cursor.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                // getColumnIndexOrThrow throws when the provider has no such column; that lands in
                // the catch and gives null.
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        } catch (RuntimeException e) {
            // Query failures are logged and turned into a null path instead of reaching the
            // caller.
            Logger2.d("FileUtils2", e.toString());
        }
        return null;
    }

    public static File getFile(Context context, Uri uri) {
        String path = getPath(context, uri);
        // No path means no file, so the null passes through.
        return path != null ? new File(path) : null;
    }

    /**
     * A new empty, time-stamped JPEG file in the public pictures directory.
     */
    public static File createImageFile() throws IOException {
        // Locale.US keeps the digits of the stamp ASCII whatever the device language.
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // A missing directory that cannot be created fails with IOException before any file is
        // made.
        if (!dir.exists() && !dir.mkdirs()) throw new IOException("Cannot create " + dir);
        // createTempFile adds random characters between prefix and suffix, so two calls in the
        // same second still get different names.
        return File.createTempFile("JPEG_" + stamp + "_", ".jpg", dir);
    }
}
