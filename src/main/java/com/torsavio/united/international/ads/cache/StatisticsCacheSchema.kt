/*
 * Constructing an instance rebuilds the statistics_cache table on the given database: drop is
 * called before create, so each construction starts from a fresh, empty table. The table has an
 * integer id primary key and a required text content column.
 */
package com.torsavio.united.international.ads.cache

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.torsavio.kotlin.database.Column
import com.torsavio.kotlin.database.NotNull
import com.torsavio.kotlin.database.PrimaryKey
import com.torsavio.kotlin.database.Table
import com.torsavio.kotlin.database.Type
import com.torsavio.kotlin.extension.Tag

@Tag("Version2")
class StatisticsCacheSchema(context: Context, db: SQLiteDatabase) {
    init {
        Table("statistics_cache")
            .column(
                Column("id", "0")
                    .type(Type.INTEGER)
                    .constraint(PrimaryKey(false, null))
                    .constraint(NotNull())
            )
            .column(
                Column("content")
                    .type(Type.TEXT)
                    .constraint(NotNull())
            )
            .drop(db)
            .create(db)
    }
}
