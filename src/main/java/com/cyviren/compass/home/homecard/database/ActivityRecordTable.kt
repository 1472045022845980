/*
 * Constructing this class creates the activity record table in the supplied database, using the
 * table definition held by ActivityRecordDTOContract.
 */
package com.cyviren.compass.home.homecard.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.torsavio.kotlin.extension.Tag
import com.cyviren.compass.home.homecard.domain.ActivityRecordDTOContract

@Tag("Version3")
class ActivityRecordTable(context: Context, db: SQLiteDatabase) {

    init {
        ActivityRecordDTOContract.activityRecordTable.create(db)
    }

}
