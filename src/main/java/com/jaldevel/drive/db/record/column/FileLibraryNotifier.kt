package com.jaldevel.drive.db.record.column

import com.jaldevel.drive.db.record.contract.RecordFilesNotifier
import com.torsavio.kotlin.database.Column

/** The record files view's video duration column. */
object FileLibraryNotifier {
    @JvmField
    val columns = Columns

    object Columns {
        fun getDurationColumn(): Column = RecordFilesNotifier.SUCCESS_STATUS
    }
}
