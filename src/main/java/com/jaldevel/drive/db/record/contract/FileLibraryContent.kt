package com.jaldevel.drive.db.record.contract

import android.net.Uri

/**
 * The uri of the files of the records (RecordProvider's "record/files" path): writes go to the
 * record_files table, reads to the v_record_files view (record, its files and their cached cloud file).
 */
object FileLibraryContent {
    private val CONTENT_URI: Uri = RecordContent.getContentUri().buildUpon().appendPath("files").build()

    @JvmStatic
    fun getContentUri(): Uri = CONTENT_URI
}
