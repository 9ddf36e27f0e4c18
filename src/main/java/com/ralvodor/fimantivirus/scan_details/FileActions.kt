/*
 * Acts on a scanned file given as a URI string. FileDeleter turns a file URI into a File and
 * deletes it, returning whether the deletion succeeded. FileOpener starts a view intent with a
 * MIME type guessed from the file's extension.
 */
package com.ralvodor.fimantivirus.scan_details

import android.content.Context
import android.content.Intent
import android.webkit.MimeTypeMap
import androidx.core.net.toFile
import androidx.core.net.toUri

class FileDeleter {
    /**
     * toFile throws IllegalArgumentException when the URI scheme is not file.
     */
    fun deleteFile(context: Context, fileUri: String) = fileUri.toUri().toFile().delete()
}

class FileOpener {
    fun openFile(context: Context, fileUri: String) {
        val type = MimeTypeMap.getSingleton()
            .getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(fileUri)) ?: "*/*"
        context.startActivity(Intent(Intent.ACTION_VIEW).setDataAndType(fileUri.toUri(), type))
    }
}
