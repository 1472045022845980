package com.cyviren.compass.preview.apprecommend.db

import android.content.ContentUris
import android.content.ContentValues
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The apps recommended for opening a file: one row an app and open type, read back by id. */
@RunWith(RobolectricTestRunner::class)
class AppRecommendProviderTest {
    @Test
    fun recommendsAreKeyedByPackageAndOpenType() {
        val resolver = RuntimeEnvironment.getApplication().contentResolver
        val uri = AppRecommendContract.Recommends.CONTENT_URI
        fun app(title: String, openType: Int) = ContentValues().apply {
            put("title", title); put("pkg_name", "com.example.reader"); put("open_type", openType)
        }
        resolver.insert(uri, app("Reader", 0))
        val video = resolver.insert(uri, app("Reader video", 1))!!
        // The same package and open type again replaces the row.
        resolver.insert(uri, app("Reader 2", 0))

        resolver.query(uri, AppRecommendContract.Recommends.Query.PROJECTION, null, null, "open_type")!!.use { c ->
            assertEquals(2, c.count)
            c.moveToFirst()
            assertEquals("Reader 2", c.getString(c.getColumnIndexOrThrow("title")))
        }
        resolver.query(ContentUris.withAppendedId(uri, ContentUris.parseId(video)), arrayOf("title"), null, null, null)!!.use { c ->
            c.moveToFirst()
            assertEquals("Reader video", c.getString(0))
        }
    }
}
