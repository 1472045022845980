package com.jaldevel.drive.db.record.contract

import com.torsavio.kotlin.database.Column

/** Columns of the record table: one row per recent operation (upload, view...) of the user. */
object RecordNotifier {
    @JvmField
    val RECORD_ID_COLUMN = Column("record_id")

    @JvmField
    val RECORD_TYPE_COLUMN = Column("record_type")

    @JvmField
    val DEVICE_NAME_COLUMN = Column("device_name")

    @JvmField
    val CREATE_TIME_COLUMN = Column("record_ctime")
}
