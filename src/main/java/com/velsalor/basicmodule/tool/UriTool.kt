/*
 * Resolves a content or file Uri to a filesystem path, and copies the content into a cache file
 * when it cannot name one. Document Uris from the external storage, downloads and media providers
 * are mapped through their document id. File Uris give their own path. Provider lookups read the
 * _data column of the first matching row.
 */
package com.velsalor.basicmodule.tool

import android.annotation.SuppressLint
import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import app.log.Logger
import java.io.File
import java.io.FileOutputStream

/**
 * Content Uris that are not documents, and any other scheme, are copied. Null comes back when a
 * document branch finds no match or the copy fails.
 */
@SuppressLint("ObsoleteSdkInt")
fun getFilePathByUri(context: Context, uri: Uri): String? {
    Logger.log("scheme ${uri.scheme}")
    Logger.log("authority ${uri.authority}")
    val path = when {
        uri.scheme == "content" && DocumentsContract.isDocumentUri(context, uri) -> {
            getDocumentPath(context, uri)
        }
        uri.scheme == "file" -> uri.path
        else -> context.copyToTempFile(uri) // Try to copy the content into a temp file
    }
    Logger.log("path ${path}")
    return path
}

private fun Context.copyToTempFile(uri: Uri): String? {
    return try {
        // Each call makes a new tmp*.sor file in the cache directory, and nothing here deletes it.
        // Any exception yields null, and so does a resolver that gives no stream.
        val file = File.createTempFile("tmp", ".sor", cacheDir)
        contentResolver?.openInputStream(uri)?.run {
            val out = FileOutputStream(file)
            val buf = ByteArray(1024)
            var len = read(buf)
            // read returns -1 at end of stream, so the loop stops there.
            while (len > 0) {
                out.write(buf, 0, len)
                len = read(buf)
            }
            out.close()
            close()
            file.absolutePath
        }
    } catch (e: Exception) {
        null
    }
}

private fun getDocumentPath(context: Context, uri: Uri): String? {
    if (uri.authority == "com.android.externalstorage.documents") {
        Logger.log("external")
        val parts = documentParts(uri)
        // An id such as "primary:Download/a.sor" maps to the external storage root plus
        // "Download/a.sor". Other volumes fall through to null.
        if (parts[0].equals("primary", true)) {
            return Environment.getExternalStorageDirectory().toString() + "/" + parts[1]
        }
    } else if (uri.authority == "com.android.providers.downloads.documents") {
        Logger.log("download")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From O on, the text after the first ':' is returned, e.g.
            // ".../raw:/storage/emulated/0/Download/a.sor" gives
            // "/storage/emulated/0/Download/a.sor". Other ids, numeric or such as "msf:12", name
            // no path, so the content is copied instead.
            val path = File(uri.path).path
            return if (path.contains(":/")) path.split(":")[1] else context.copyToTempFile(uri)
        }
        else {
            val id = DocumentsContract.getDocumentId(uri)
            Logger.log("id ${id}")
            val contentUri = ContentUris.withAppendedId(
                    Uri.parse("content://downloads/public_downloads"), id.toLong()
            )
            return context.getDataColumn(contentUri, null, null)
        }
    }
    else if (uri.authority == "com.android.providers.media.documents") {
        Logger.log("media")
        val parts = documentParts(uri)
        // An id such as "image:17" selects the images table and queries the row with _id 17. An
        // unknown type yields null.
        val contentUri: Uri? = when(parts[0]) {
            "video" -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            "image" -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            "audio" -> MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
            else -> null
        }
        contentUri?.apply { return context.getDataColumn(this, "_id=?", arrayOf(parts[1])) }
    }
    return null
}

private fun documentParts(uri: Uri): Array<String> {
    val docId = DocumentsContract.getDocumentId(uri)
    // Splits on every ':' and drops trailing empty pieces, so "primary:a.sor" gives ["primary",
    // "a.sor"].
    val parts = docId.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
    return parts
}

/**
 * The cursor is closed whether the query returns, finds nothing or throws. getColumnIndexOrThrow
 * raises an error if _data is absent.
 */
private fun Context.getDataColumn(uri: Uri, selection: String?, selectionArgs: Array<String>?): String? {
    var cursor: Cursor? = null
    val column = "_data"
    val projection = arrayOf(
            column
    )
    try {
        cursor = contentResolver.query(uri, projection, selection, selectionArgs, null)
        if (cursor != null && cursor.moveToFirst()) {
            val column_index: Int = cursor.getColumnIndexOrThrow(column)
            return cursor.getString(column_index)
        }
    } finally {
        cursor?.close()
    }
    return null
}
