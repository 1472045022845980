package com.jaldevel.drive.db.cloudfile.contract

import com.jaldevel.drive.db.record.contract.RecordFilesNotifier
import com.torsavio.kotlin.database.Column

/** The video duration column that the record files view adds to a cached cloud file. */
class FileLibraryNotifier private constructor() {
    @JvmField
    val durationColumn: Column = RecordFilesNotifier.SUCCESS_STATUS

    companion object {
        @JvmField
        val INSTANCE = FileLibraryNotifier()
    }
}
