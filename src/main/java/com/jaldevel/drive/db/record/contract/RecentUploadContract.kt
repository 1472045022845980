package com.jaldevel.drive.db.record.contract

import com.torsavio.kotlin.database.Column

/**
 * Columns of the record files view that the recent uploads read: where the file went and when the
 * record was made (the files of an upload record carry no time of their own).
 */
object RecentUploadContract {
    object UploadColumns {
        fun uploadPath(): Column = Column("server_path")

        fun createTime(): Column = RecordNotifier.CREATE_TIME_COLUMN
    }
}
