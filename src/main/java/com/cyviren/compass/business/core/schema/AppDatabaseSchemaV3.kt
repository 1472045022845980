/*
 * Builds the third schema by recreating activity_banner with a display-order column and creating
 * config_version, which records one version number per config key and language. Both tables are
 * dropped first, so any banners and versions stored earlier are lost.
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

@Tag("Version3")
class AppDatabaseSchemaV3(context: Context, db: SQLiteDatabase) {

    init {
        // Apart from the NOT NULL sort column, this matches the second schema. Every insert must
        // now supply sort, because the column has no default.
        Table("activity_banner")
            .column(Column("id").type(Type.TEXT))
            .column(Column("key").type(Type.TEXT).constraint(NotNull()))
            .column(Column("type").type(Type.INTEGER).constraint(NotNull()))
            .column(Column("language").type(Type.TEXT).constraint(NotNull()))
            .column(Column("imageUrl").type(Type.TEXT))
            .column(Column("jumpUrl").type(Type.TEXT))
            .column(Column("title").type(Type.TEXT))
            .column(Column("title_sub").type(Type.TEXT))
            .column(Column("video_url").type(Type.TEXT))
            .column(Column("sort").type(Type.INTEGER).constraint(NotNull()))
            .constraint(PrimaryKey(false, "REPLACE",
                Column("key").type(Type.TEXT).constraint(NotNull()),
                    Column("language").type(Type.TEXT).constraint(NotNull())))
            .drop(db)
            .create(db)
        // Versions are stored per key and language and default to 0. Under the REPLACE key,
        // writing a version for an existing pair overwrites it. For example, writing 5 and then 7
        // for the same pair leaves a single row holding 7.
        Table("config_version")
            .column(Column("key").type(Type.TEXT).constraint(NotNull()))
            .column(Column("language").type(Type.TEXT).constraint(NotNull()))
            .column(Column("version", "0").type(Type.INTEGER).constraint(NotNull()))
            .constraint(PrimaryKey(false, "REPLACE", Column("key").type(
                Type.TEXT).constraint(NotNull()), Column("language").type(Type.TEXT).constraint(NotNull())))
            .drop(db)
            .create(db)

    }


}
