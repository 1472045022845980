package com.jaldevel.drive.db.record.contract

import com.torsavio.kotlin.database.Column

/** Columns of the record files view that the recent uploads read: where the file went and when. */
object RecentUploadContract {
    object UploadColumns {
        fun uploadPath(): Column = Column("server_path")

        fun createTime(): Column = RecordFilesNotifier.CREATE_TIME_COLUMN
    }
}
