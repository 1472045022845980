package com.jaldevel.drive.db.record.contract

import android.net.Uri
import com.torsavio.kotlin.database.Column

/** The records' uri and the columns of the record files view that the recent lists read. */
object FileLibraryNotifier {

    @JvmStatic
    fun getRecordUri(): Uri = RecordContent.getContentUri()

    @JvmField
    val columns = Columns

    object Columns {
        /** The video's duration, stored with the record's file. */
        fun durationColumn(): Column = RecordFilesNotifier.SUCCESS_STATUS

        /** When the record (e.g. the upload) was made. */
        fun timeColumn(): Column = RecordNotifier.CREATE_TIME_COLUMN
    }

    object FileColumns {
        fun fsId(): Column = RecordFilesNotifier.FILE_ID_COLUMN
    }
}
