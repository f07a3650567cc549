/*
 * Builds content uris for files through a FileProvider whose authority is the package name plus
 * ".fileprovider".
 */
package com.quariren.android.utils;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * The app's file provider (declared in the manifest), sharing files with e.g. the camera app.
 */
public class QuarirenFileProvider extends FileProvider {

    public static Uri getUriForFile(Context context, File file) {
        // The authority must equal the one the manifest declares for this provider, or
        // getUriForFile throws.
        return getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }
}
