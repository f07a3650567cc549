/*
 * Resolves a Uri's MIME type: content URIs ask the app's ContentResolver, other URIs look up the
 * lowercased URL file extension in MimeTypeMap; either lookup may return null.
 */
package com.quariren.android.network2

import android.content.ContentResolver
import android.net.Uri
import android.webkit.MimeTypeMap
import com.quariren.android.app.QuarirenSocialAppDelegate

fun Uri.getMimeType(): String? =
    if (scheme == ContentResolver.SCHEME_CONTENT) {
        QuarirenSocialAppDelegate.getInstance().contentResolver.getType(this)
    } else {
        MimeTypeMap.getFileExtensionFromUrl(toString())
            .let { MimeTypeMap.getSingleton().getMimeTypeFromExtension(it.toLowerCase()) }
    }
