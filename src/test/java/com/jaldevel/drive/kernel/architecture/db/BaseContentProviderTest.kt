package com.jaldevel.drive.kernel.architecture.db

import android.content.ContentProviderOperation
import android.content.ContentValues
import android.content.Context
import android.content.OperationApplicationException
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The provider template: each step under the name the subclass gives it, and batches in one transaction. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class BaseContentProviderTest {

    class Provider : BaseContentProvider() {
        val notified = mutableListOf<String>()
        var refuse = false
        private val helper by lazy {
            object : OpenHelper(context as Context, "provider.db", null, 1) {
                override fun onCreate(db: SQLiteDatabase) = db.execSQL("CREATE TABLE t (_id INTEGER PRIMARY KEY, name TEXT)")
            }
        }

        override fun onCreate() = true
        override fun getType(uri: Uri): String? = null
        override fun getOpenHelper(): OpenHelper = helper

        override fun doQuery(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor =
            helper.readableDatabase.query("t", projection, selection, selectionArgs, null, null, sortOrder)

        override fun insertRecord(uri: Uri, values: ContentValues): Uri? {
            val id = helper.writableDatabase.insert("t", null, values)
            return if (id < 0) null else Uri.withAppendedPath(uri, id.toString())
        }

        override fun deleteInternal(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int =
            helper.writableDatabase.delete("t", selection, selectionArgs)

        override fun notifyInserted(uri: Uri, values: ContentValues) {
            notified += "insert:" + values.getAsString("name")
        }

        override fun onRecordDeleted(uri: Uri) {
            notified += "delete"
        }

        override fun checkAccount(db: SQLiteDatabase?, uri: Uri) {
            if (refuse) throw OperationApplicationException("user is logout")
        }
    }

    private val uri = Uri.parse("content://test.provider/t")

    private fun count(provider: Provider) = provider.query(uri, null, null, null, null)!!.use { it.count }

    @Test
    fun stepsRunUnderTheirNamesAndRefusedBatchesLeaveNoRows() {
        RuntimeEnvironment.getApplication().deleteDatabase("provider.db")
        val provider = Robolectric.setupContentProvider(Provider::class.java)

        provider.insert(uri, ContentValues().apply { put("name", "a") })
        assertEquals(1, count(provider))
        // No update step is implemented: nothing changes and nothing is notified.
        assertEquals(0, provider.update(uri, ContentValues().apply { put("name", "b") }, null, null))
        assertEquals(1, provider.delete(uri, "name=?", arrayOf("a")))
        assertEquals(listOf("insert:a", "delete"), provider.notified)

        val batch = arrayListOf(
            ContentProviderOperation.newInsert(uri).withValue("name", "x").build(),
            ContentProviderOperation.newInsert(uri).withValue("name", "y").build(),
        )
        assertEquals(2, provider.applyBatch(batch).size)
        assertEquals(2, count(provider))

        provider.refuse = true
        try {
            provider.applyBatch(batch)
            fail("a refused batch must throw")
        } catch (expected: OperationApplicationException) {
        }
        assertEquals(2, count(provider))
        assertFalse(provider.getOpenHelper().writableDatabase.inTransaction())
    }
}
