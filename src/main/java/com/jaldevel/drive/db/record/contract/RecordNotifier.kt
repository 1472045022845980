package com.jaldevel.drive.db.record.contract

import com.torsavio.kotlin.database.Column

/**
 * Columns of the record table: one row per recent operation (upload, view...) of the user. The names
 * are those of [com.jaldevel.drive.db.record.upgrade.RecordTablesUpgrade], so that a created and an
 * upgraded database agree.
 */
object RecordNotifier {
    @JvmField
    val RECORD_ID_COLUMN = Column("id")

    @JvmField
    val RECORD_TYPE_COLUMN = Column("type")

    @JvmField
    val DEVICE_NAME_COLUMN = Column("date")

    @JvmField
    val CREATE_TIME_COLUMN = Column("c_time_millis")
}
