package com.cyviren.compass.files.domain.job

import android.content.ContentUris
import android.content.Context
import android.net.Uri
import android.os.ResultReceiver
import android.provider.MediaStore
import com.jaldevel.drive.kernel.architecture.job.TimedJob
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.service.extension.right
import com.torsavio.kotlin.service.extension.wrong

/**
 * Resolves local file paths to their MediaStore content URIs (needed under scoped storage, e.g.
 * for MediaStore.createDeleteRequest). Paths that MediaStore does not know are skipped.
 */
@Tag("PathToUriJob")
class PathToUriJob(
    private val context: Context,
    private val localUrls: ArrayList<String>,
    private val receiver: ResultReceiver?
) : TimedJob("PathToUriJob") {

    override fun performExecute() {
        try {
            val collection = MediaStore.Files.getContentUri("external")
            val uris = ArrayList<Uri>()
            localUrls.forEach { path ->
                context.contentResolver.query(
                    collection, arrayOf(MediaStore.Files.FileColumns._ID),
                    MediaStore.Files.FileColumns.DATA + " = ?", arrayOf(path), null
                )?.use { cursor ->
                    if (cursor.moveToFirst()) {
                        uris.add(ContentUris.withAppendedId(collection, cursor.getLong(0)))
                    }
                }
            }
            receiver.right(uris)
        } catch (e: Exception) {
            receiver.wrong(e.message)
        }
    }
}
