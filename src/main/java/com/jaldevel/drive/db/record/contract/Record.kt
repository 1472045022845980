package com.jaldevel.drive.db.record.contract

import com.torsavio.kotlin.database.Column

/** The record table's columns under the names of the server's record fields. */
object Record {
    @JvmStatic
    fun opIdColumn(): Column = RecordNotifier.RECORD_ID_COLUMN

    @JvmStatic
    fun opTypeColumn(): Column = RecordNotifier.RECORD_TYPE_COLUMN

    @JvmStatic
    fun dateColumn(): Column = RecordNotifier.DEVICE_NAME_COLUMN

    @JvmStatic
    fun mTimeColumn(): Column = RecordNotifier.CREATE_TIME_COLUMN
}
