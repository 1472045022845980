/*
 * Adds an integer from_type column to cloud_media that is NOT NULL and defaults to
 * FileFromType.TYPE_DEFAULT.
 */
package com.cyviren.compass.cloudimage.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.jaldevel.drive.db.cloudfile.model.FileFromType
import com.torsavio.kotlin.database.Column
import com.torsavio.kotlin.database.NotNull
import com.torsavio.kotlin.database.Table
import com.torsavio.kotlin.database.Type

class CloudMediaFromTypeMigration(context: Context, db: SQLiteDatabase) {
    init {
        // SQLite needs a non-null default to add a NOT NULL column, and rows already in the table
        // receive that default.
        Table("cloud_media").add(
            Column(
                "from_type",
                FileFromType.TYPE_DEFAULT.typeValue.toString()
            )
                .type(Type.INTEGER)
                .constraint(NotNull())
        ).alter(db)
    }
}
