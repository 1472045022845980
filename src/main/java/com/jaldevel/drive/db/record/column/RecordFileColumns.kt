package com.jaldevel.drive.db.record.column

import com.jaldevel.drive.db.record.contract.RecordFilesColumns
import com.torsavio.kotlin.database.Column

/** The record files view's file category column. */
object RecordFileColumns {
    @JvmField
    val columns = Columns

    object Columns {
        fun getFieldName(): Column = RecordFilesColumns.INSTANCE.mediaTypeColumn()
    }
}
