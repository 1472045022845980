/*
 * Defines the hot_words table on the given database by calling drop and then create. It has an
 * integer id column, which is NotNull and keyed with the REPLACE primary-key argument, and a
 * nullable text word column.
 */
package com.cyviren.compass.dynamic.business.db.shareresource.schema

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.torsavio.kotlin.database.Column
import com.torsavio.kotlin.database.NotNull
import com.torsavio.kotlin.database.PrimaryKey
import com.torsavio.kotlin.database.Table
import com.torsavio.kotlin.database.Type

class HotWordsTable(context: Context, db: SQLiteDatabase) {

    init {
        Table("hot_words")
                .column(Column("id").type(Type.INTEGER).constraint(PrimaryKey(false, "REPLACE")).constraint(
                    NotNull()
                ))
                .column(Column("word").type(Type.TEXT))
                .drop(db)
                .create(db)
    }
}
