/*
 * Resolves the app's internal files directory and a public external directory, creating each on
 * demand and returning null when it is unavailable. It also tests whether a URI's path lies under
 * the internal directory.
 */
package com.quariren.android.features.mystory.create.storage;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.quariren.android.app.QuarirenSocialAppDelegate;
import com.quariren.android.utils.Logger2;
import com.quariren.android.utils.FileUtils2;

import java.io.File;

/**
 * Abstracts system storage resources, and validates storage usage.
 *
 */
public class AppStorage {

    private final Context context;

    /**
     * The context is fetched once from QuarirenSocialAppDelegate at construction.
     */
    public AppStorage() {
        context = QuarirenSocialAppDelegate.getContext();
    }

    public File getInternalFilesDir() {
        return ensureDirectory(context.getFilesDir());
    }

    public boolean isInsideInternalDir(Uri uri) {
        String path = FileUtils2.getPath(context, uri);
        // A URI whose path cannot be resolved counts as outside; the check is a plain prefix match
        // on the absolute path.
        return path != null && path.startsWith(getInternalFilesDir().getAbsolutePath());
    }

    public File getPublicDirectory(String type) {
        File directory = isExternalStorageMounted()
                ? ensureDirectory(Environment.getExternalStoragePublicDirectory(type))
                : ensureDirectory((File) null);
        return directory;
    }

    private File ensureDirectory(File directory) {
        if (directory != null) {
            // An existing directory passes as is; a failed mkdirs turns the result into null.
            if (!directory.exists() && !directory.mkdirs()) {
                directory = null;
                Logger2.logError("Quariren", "Couldn't create file");
            }
        } else {
            Logger2.logWarning("Quariren", "Null File");
        }

        return directory;
    }

    private boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
