package com.jaldevel.drive.db.record.contract

import com.torsavio.kotlin.database.Column

/** Columns of the record files view: the time a file joined its record and the file's category. */
class RecordFilesColumns private constructor() {

    fun fileRecordTimeColumn(): Column = RecordFilesNotifier.CREATE_TIME_COLUMN

    fun mediaTypeColumn(): Column = Column("file_category")

    companion object {
        @JvmField
        val INSTANCE = RecordFilesColumns()
    }
}
