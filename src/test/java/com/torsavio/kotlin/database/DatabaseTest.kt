package com.torsavio.kotlin.database

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.net.Uri
import com.torsavio.kotlin.database.extension.count
import com.torsavio.kotlin.database.extension.delete
import com.torsavio.kotlin.database.extension.select
import com.torsavio.kotlin.database.extension.toList
import com.torsavio.kotlin.database.extension.toOne
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A contract as the app's contracts declare one. */
object RecordTestContract {
    val ID: Column = Column("id").type(Type.BIGINT).constraint(PrimaryKey(false, "REPLACE"))
    val NAME: Column = Column("name").type(Type.TEXT).constraint(NotNull())
    val SIZE: Column = Column("size", "0").type(Type.INTEGER).constraint(NotNull())
    val TABLE: Table = Table("record").column(ID).column(NAME).column(SIZE)
    val INDEX: Index = Index("index_record_name").table(TABLE).columns(NAME)
    val BIG: View = View("v_big_record").select("id,name").from("record").where("size > 10")
    val URI: Uri = Uri.parse("content://com.torsavio.test/record")
}

/** The provider shape of the app (SelectionBuilder plus the __limit__ parameter). */
class RecordTestProvider : ContentProvider() {
    lateinit var helper: SQLiteOpenHelper

    override fun onCreate(): Boolean {
        helper = object : SQLiteOpenHelper(context, null, null, 1) {
            override fun onCreate(db: SQLiteDatabase) {
                RecordTestContract.TABLE.create(db)
                RecordTestContract.INDEX.create(db)
                RecordTestContract.BIG.create(db)
            }

            override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit
        }
        return true
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor =
        SelectionBuilder().table(RecordTestContract.TABLE).where(selection, *(selectionArgs ?: emptyArray()))
            .query(helper.readableDatabase, projection?.map { it }?.toTypedArray(), null, null, sortOrder, uri.getQueryParameter("__limit__"))

    override fun bulkInsert(uri: Uri, values: Array<out ContentValues>): Int {
        helper.writableDatabase.execSQL(RecordTestContract.TABLE.bulkInsert(values, SQLiteDatabase.CONFLICT_REPLACE))
        return values.size
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int =
        SelectionBuilder().table(RecordTestContract.TABLE).where(selection, *(selectionArgs ?: emptyArray()))
            .delete(helper.writableDatabase)

    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int = 0
}

// The app's Application joins the build with the import cycle; these rules need none of it.
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class DatabaseTest {
    private lateinit var context: Context
    private lateinit var provider: RecordTestProvider

    @Before
    fun setUp() {
        context = org.robolectric.RuntimeEnvironment.getApplication()
        provider = Robolectric.buildContentProvider(RecordTestProvider::class.java).create("com.torsavio.test").get()
        val rows = listOf(1L to "it's a", 2L to "b", 3L to "c").map { (id, name) ->
            com.torsavio.kotlin.extension.ContentValues {
                RecordTestContract.ID - id
                RecordTestContract.NAME - name
                if (id == 3L) RecordTestContract.SIZE - 50
            }
        }
        context.contentResolver.bulkInsert(RecordTestContract.URI, rows.toTypedArray())
    }

    @Test
    fun schemaIsCreatedWithDefaultsIndexAndView() {
        val db = provider.helper.readableDatabase
        db.rawQuery("SELECT name FROM sqlite_master WHERE name IN (?, ?, ?)", arrayOf("record", "index_record_name", "v_big_record")).use {
            assertEquals(3, it.count)
        }
        db.rawQuery("SELECT v.name, r.size FROM v_big_record AS v JOIN record AS r USING(id)", null).use {
            it.moveToFirst()
            assertEquals(1, it.count)
            assertEquals("c", it.getString(0))
        }
        // a row inserted without size takes the column default, and a quoted name stays intact
        val first = RecordTestContract.URI.select().where(RecordTestContract.ID).and(1).toOne(context) {
            getString(getColumnIndexOrThrow("name")) to getInt(getColumnIndexOrThrow("size"))
        }
        assertEquals("it's a" to 0, first)
    }

    @Test
    fun queryChainSortsLimitsAndFilters() {
        val names = RecordTestContract.URI.select(RecordTestContract.NAME)
            .desc(RecordTestContract.ID).limit(2).toList(context) { getString(0) }
        assertEquals(listOf("c", "b"), names)

        val inside = RecordTestContract.URI.select().where(RecordTestContract.ID)
            .inside(listOf(1L, 3L)).asc(RecordTestContract.ID).toList(context) { getLong(0) }
        assertEquals(listOf(1L, 3L), inside)

        assertEquals(3, RecordTestContract.URI.count(context))
        assertNull(RecordTestContract.URI.select().where(RecordTestContract.ID).and(9).toOne(context) { getLong(0) })
    }

    @Test
    fun deleteRemovesTheMatchingRows() {
        assertEquals(2, RecordTestContract.URI.delete(context).where(RecordTestContract.ID).values(listOf(1L, 2L)))
        assertEquals(0, RecordTestContract.URI.delete(context).where("${RecordTestContract.NAME} = ?").values("x"))
        assertEquals(listOf("c"), RecordTestContract.URI.select().toList(context) { getString(getColumnIndexOrThrow("name")) })
    }
}
