package com.jaldevel.drive.kernel.architecture.db

import android.content.ContentValues
import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** Schema upgrades run step by step, and the query builder keeps its filters as parameters. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class OpenHelperTest {

    private class Helper(context: Context, version: Int, private val ran: MutableList<Int>) :
        OpenHelper(context, "test.db", null, version) {
        override fun onCreate(db: android.database.sqlite.SQLiteDatabase) {
            db.execSQL("CREATE TABLE t (_id INTEGER PRIMARY KEY, name TEXT)")
        }

        override fun getUpgradable(): IUpgradable = object : IUpgradable {
            override fun getVersion(version: Int): IVersion? = when (version) {
                2 -> IVersion { db -> ran += 2; QueryTable("t").addColumn("size", "INTEGER").apply(db) }
                4 -> IVersion { ran += 4 }
                else -> null
            }
        }
    }

    @Test
    fun upgradesRunEachStepUpToTheNewVersion() {
        val context = RuntimeEnvironment.getApplication()
        val ran = mutableListOf<Int>()
        Helper(context, 1, ran).writableDatabase.close()
        val db = Helper(context, 4, ran).writableDatabase
        assertEquals(listOf(2, 4), ran)

        db.insert("t", null, ContentValues().apply { put("name", "a"); put("size", 1) })
        db.insert("t", null, ContentValues().apply { put("name", "b"); put("size", 2) })
        db.insert("t", null, ContentValues().apply { put("name", "it's"); put("size", 2) })
        val builder = QueryBuilder().table("t").where("size=?", "2").where("name<>?", "b")
        builder.query(db, arrayOf("name"), null).use { cursor ->
            assertEquals(1, cursor.count)
            cursor.moveToFirst()
            assertEquals("it's", cursor.getString(0))
        }
        assertEquals(1, QueryBuilder().table("t").where("name=?", "a").delete(db))
        assertEquals(2, QueryBuilder().table("t").query(db, null, null).use { it.count })
        db.close()
    }
}
