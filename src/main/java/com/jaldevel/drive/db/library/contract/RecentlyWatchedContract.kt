package com.jaldevel.drive.db.library.contract

import com.jaldevel.drive.db.record.contract.RecordNotifier
import com.torsavio.kotlin.database.Column

/** Columns of the record files view that the recently watched videos read. */
object RecentlyWatchedContract {
    @JvmField
    val columns = Columns

    object Columns {
        fun logId(): Column = RecordNotifier.RECORD_ID_COLUMN

        fun cloudTime(): Column = RecordNotifier.CREATE_TIME_COLUMN
    }
}
