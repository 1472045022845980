package com.jaldevel.drive.db.record.contract

import android.net.Uri
import com.jaldevel.drive.db.BaseContract
import com.torsavio.kotlin.database.Column

/**
 * Columns of the record_files table (the files of each record, keyed by record id and fs id) and
 * the uri notified whenever the latest records change.
 */
object RecordFilesNotifier {
    @JvmField
    val RECORD_ID_COLUMN = Column("file_record_id")

    @JvmField
    val FILE_ID_COLUMN = Column("file_id")

    @JvmField
    val LAST_REMOTE_SYNC = Column("last_remote_sync")

    @JvmField
    val SUCCESS_STATUS = Column("success_status")

    @JvmField
    val CREATE_TIME_COLUMN = Column("file_record_ctime")

    @JvmField
    val recordLatestUri: Uri = Uri.parse("content://" + BaseContract.AUTHORITY).buildUpon()
        .appendPath("record").appendPath("latest").build()
}
