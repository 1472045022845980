package com.cyviren.compass.home.homecard

import android.content.ContentValues
import com.cyviren.compass.home.homecard.domain.BookMarkDTOContract
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The bookmark screen keeps its bookmarks in this provider, one database per account. */
@RunWith(RobolectricTestRunner::class)
class HomeCardProviderTest {
    @Test
    fun bookmarksAreStoredPerAccountWithTheirDefaults() {
        Robolectric.setupContentProvider(ContentProvider::class.java, "com.cyviren.compass.home.homecard")
        val resolver = RuntimeEnvironment.getApplication().contentResolver
        val uri = BookMarkDTOContract.bookMarkUri("uid1")
        fun mark(id: Long, name: String) = ContentValues().apply {
            put("id", id); put("icon_url", "http://localhost/$id.png"); put("name", name)
            put("content", "http://localhost/$id"); put("add_time", id)
        }
        resolver.bulkInsert(uri, arrayOf(mark(1, "a"), mark(2, "b")))
        // The id is the key: a second insert with it replaces the row.
        resolver.bulkInsert(uri, arrayOf(mark(1, "c")))

        resolver.query(uri, arrayOf("name", "is_default"), null, null, "id")!!.use { c ->
            assertEquals(2, c.count)
            c.moveToFirst()
            assertEquals("c", c.getString(0))
            assertEquals(0, c.getInt(1))
        }
        resolver.query(BookMarkDTOContract.bookMarkUri("uid2"), null, null, null, null)!!.use { assertEquals(0, it.count) }
        assertEquals(1, resolver.delete(uri, "name=?", arrayOf("b")))
    }
}
