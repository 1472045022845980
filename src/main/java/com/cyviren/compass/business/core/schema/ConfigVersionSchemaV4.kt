/*
 * Rebuilds config_version in its fourth schema, widening the version column while keeping its key
 * and language primary key.
 */
package com.cyviren.compass.business.core.schema

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.torsavio.kotlin.database.Column
import com.torsavio.kotlin.database.NotNull
import com.torsavio.kotlin.database.PrimaryKey
import com.torsavio.kotlin.database.Table
import com.torsavio.kotlin.database.Type
import com.torsavio.kotlin.extension.Tag

@Tag("Version4")
class ConfigVersionSchemaV4(context: Context, db: SQLiteDatabase) {

    init {
        // BIGINT matches the Long version that updateConfigVersion accepts. Recreating the table
        // drops every stored version, so each key falls back to the default of 0.
        Table("config_version")
            .column(Column("key").type(Type.TEXT).constraint(NotNull()))
            .column(Column("language").type(Type.TEXT).constraint(NotNull()))
            .column(Column("version", "0").type(Type.BIGINT).constraint(NotNull()))
            .constraint(PrimaryKey(false, "REPLACE", Column("key").type(
                Type.TEXT).constraint(NotNull()), Column("language").type(Type.TEXT).constraint(NotNull())))
            .drop(db)
            .create(db)

    }


}
