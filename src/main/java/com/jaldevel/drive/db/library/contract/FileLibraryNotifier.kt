package com.jaldevel.drive.db.library.contract

import android.net.Uri
import com.jaldevel.drive.db.BaseContract
import com.jaldevel.drive.db.record.contract.FileLibraryContent
import com.jaldevel.drive.db.record.contract.RecordFilesNotifier
import com.torsavio.kotlin.database.Column

/**
 * The cloud file library as its observers see it: one uri that is notified whenever cached cloud
 * files change, the uri of the recorded files, and the columns that the record views add to a file.
 */
object FileLibraryNotifier {

    val notifyUri: Uri = Uri.parse("content://" + BaseContract.AUTHORITY).buildUpon()
        .appendPath("file_library").build()

    /** The recorded files (record files view). */
    val contentUri: Uri
        get() = FileLibraryContent.getContentUri()

    @JvmStatic
    fun getDurationColumn(): String = RecordFilesNotifier.SUCCESS_STATUS.toString()

    @JvmField
    val columns = Columns

    object Columns {
        fun fsId(): Column = RecordFilesNotifier.FILE_ID_COLUMN

        /** A shared resource's id; the cloud file records have none, so readers fall back to 0. */
        fun resourceId(): Column = Column("resource_id")
    }
}
