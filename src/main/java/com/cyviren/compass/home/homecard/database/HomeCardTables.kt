/*
 * Constructing this class rebuilds the home card schema. It drops the home card file table, then
 * drops and recreates the home card table, so any rows already in either table are lost.
 */
package com.cyviren.compass.home.homecard.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.torsavio.kotlin.database.Column
import com.torsavio.kotlin.database.NotNull
import com.torsavio.kotlin.database.PrimaryKey
import com.torsavio.kotlin.database.Table
import com.torsavio.kotlin.database.Type
import com.torsavio.kotlin.extension.Tag

@Tag("Version2")
class HomeCardTables(context: Context, db: SQLiteDatabase) {
    init {
        Table("home_card_file_d_t_o").drop(db)
        // id is a NOT NULL TEXT primary key declared with the REPLACE conflict clause, so
        // inserting an existing id replaces that row; close_time_millis is the only column that
        // may hold NULL.
        Table("home_card_d_t_o")
            .column(Column("id").type(Type.TEXT).constraint(PrimaryKey(false, "REPLACE")).constraint(NotNull()))
            .column(Column("type").type(Type.INTEGER).constraint(NotNull()))
            .column(Column("is_close").type(Type.BOOLEAN).constraint(NotNull()))
            .column(Column("close_time_millis").type(Type.BIGINT))
            .drop(db)
            .create(db)

    }
}
