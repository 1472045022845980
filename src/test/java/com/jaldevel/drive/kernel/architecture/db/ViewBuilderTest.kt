package com.jaldevel.drive.kernel.architecture.db

import android.database.sqlite.SQLiteDatabase
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The transfer lists read views: each shows only its columns and the rows its filter keeps. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ViewBuilderTest {

    @Test
    fun viewKeepsColumnsAndFilteredRows() {
        val db = SQLiteDatabase.create(null)
        db.execSQL("CREATE TABLE tasks (_id INTEGER PRIMARY KEY, state INTEGER, name TEXT, secret TEXT)")
        listOf(100, 110, 106, 104).forEachIndexed { i, state ->
            db.execSQL("INSERT INTO tasks (state, name, secret) VALUES (?, ?, 'x')", arrayOf<Any>(state, "f$i"))
        }
        ViewBuilder("v_processing").columns("_id", "state", "name").from(QueryTable("tasks"))
            .where("state=100 OR state=104").create(db)
        // Creating it again (as an upgrade does) is harmless.
        ViewBuilder("v_processing").columns("_id").from(QueryTable("tasks")).create(db)

        db.rawQuery("SELECT * FROM v_processing ORDER BY _id", null).use { c ->
            assertEquals(listOf("_id", "state", "name"), c.columnNames.toList())
            val names = generateSequence { if (c.moveToNext()) c.getString(2) else null }.toList()
            assertEquals(listOf("f0", "f3"), names)
        }
    }

    @Test(expected = IllegalStateException::class)
    fun viewWithoutTableFails() {
        ViewBuilder("v").columns("_id").toSql()
    }
}
