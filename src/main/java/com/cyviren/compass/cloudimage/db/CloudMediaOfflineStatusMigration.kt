/*
 * Adds an integer offline_status column to cloud_media that is NOT NULL and defaults to
 * OfflineStatus.STATUS_DEFAULT.
 */
package com.cyviren.compass.cloudimage.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.jaldevel.drive.db.cloudfile.model.OfflineStatus
import com.torsavio.kotlin.database.Column
import com.torsavio.kotlin.database.NotNull
import com.torsavio.kotlin.database.Table
import com.torsavio.kotlin.database.Type

class CloudMediaOfflineStatusMigration(context: Context, db: SQLiteDatabase) {
    init {
        Table("cloud_media").add(
            Column("offline_status", OfflineStatus.STATUS_DEFAULT.status.toString())
                .type(Type.INTEGER)
                .constraint(NotNull())
        ).alter(db)
    }
}
