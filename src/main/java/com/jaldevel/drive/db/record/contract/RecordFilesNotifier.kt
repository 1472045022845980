package com.jaldevel.drive.db.record.contract

import android.net.Uri
import com.jaldevel.drive.db.BaseContract
import com.torsavio.kotlin.database.Column

/**
 * Columns of the record_files table (the files of each record, keyed by record id and fs id: the
 * names of RecordTablesUpgrade and VideoDurationUpgrade) and the uri notified whenever the latest
 * records change.
 */
object RecordFilesNotifier {
    @JvmField
    val RECORD_ID_COLUMN = Column("record_id")

    @JvmField
    val FILE_ID_COLUMN = Column("fsid")

    @JvmField
    val LAST_REMOTE_SYNC = Column("view_process_second")

    @JvmField
    val SUCCESS_STATUS = Column("video_duration")

    @JvmField
    val CREATE_TIME_COLUMN = Column("record_fsid_time_millis")

    @JvmField
    val recordLatestUri: Uri = Uri.parse("content://" + BaseContract.AUTHORITY).buildUpon()
        .appendPath("record").appendPath("latest").build()
}
