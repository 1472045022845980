package com.jaldevel.drive.common.database

import android.content.ContentResolver
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf

/**
 * A local list follows its table: the first observer loads it, and a change of an observed uri
 * loads it again.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class CursorLiveDataTest {

    @Test
    fun loadsOnObserveAndReloadsOnChange() {
        val rows = mutableListOf("a", "b")
        val uri = Uri.parse("content://jd-base-test/files")
        val resolver: ContentResolver = RuntimeEnvironment.getApplication().contentResolver
        val data = CursorLiveData(
            contentObserverThreshold = 0,
            observerUris = Pair(resolver, listOf(uri)),
            queryCursor = { MatrixCursor(arrayOf("name")).apply { rows.forEach { addRow(arrayOf(it)) } } },
            cursorMapper = { cursor ->
                val names = mutableListOf<String>()
                while (cursor.moveToNext()) names += cursor.getString(0)
                names
            }
        )
        val seen = mutableListOf<List<String>>()
        data.observeForever { seen += it }
        awaitValues(seen, 1)
        assertEquals(listOf("a", "b"), seen.last())

        rows += "c"
        resolver.notifyChange(uri, null)
        awaitValues(seen, 2)
        assertEquals(listOf("a", "b", "c"), seen.last())
    }

    private fun awaitValues(seen: List<*>, count: Int) {
        val deadline = System.currentTimeMillis() + 5000
        while (seen.size < count && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertEquals(count, seen.size)
    }
}
