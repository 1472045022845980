package com.cyviren.compass.localfile.basecursorloader.cursormanager

import android.database.Cursor
import android.database.MatrixCursor
import com.jaldevel.drive.localfile.BucketColumns
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The backup settings screen lists the phone's folders from the merged photo and video buckets. */
@RunWith(RobolectricTestRunner::class)
class MergeCursorManagerTest {
    private fun buckets(vararg rows: Array<Any?>) = MatrixCursor(BucketColumns.PROJECTION).apply {
        rows.forEach { addRow(it) }
    }

    private fun row(id: String, name: String, count: Int, vararg covers: String): Array<Any?> {
        val row = arrayOfNulls<Any>(BucketColumns.PROJECTION.size)
        row[1] = id; row[2] = name; row[3] = count
        covers.forEachIndexed { n, path -> row[4 + 2 * n] = n.toLong(); row[5 + 2 * n] = path }
        return row
    }

    @Test
    fun aFolderWithPhotosAndVideosIsListedOnceWithBothCounts() {
        val manager = MergeCursorManager.getInstance(RuntimeEnvironment.getApplication())
        var merged: Cursor? = null
        val listener = CursorUpdateListener { merged = it }
        manager.addUpdateListener(listener)
        manager.setPhotoCursor(buckets(row("1", "Camera", 2, "/c/p1", "/c/p2"), row("2", "Shots", 1, "/s/p")))
        manager.setVideoCursor(buckets(row("1", "Camera", 3, "/c/v1", "/c/v2", "/c/v3")))
        manager.mergeCursors()
        manager.removeUpdateListener(listener)

        val c = merged!!
        assertEquals(2, c.count)
        c.moveToFirst()
        assertEquals("1", c.getString(c.getColumnIndex("BUCKET_ID")))
        assertEquals(5, c.getInt(c.getColumnIndex("_count")))
        // Photo covers come first; the videos fill the two slots left.
        assertEquals(listOf("/c/p1", "/c/p2", "/c/v1", "/c/v2"), (0 until 4).map { c.getString(5 + 2 * it) })
        c.moveToNext()
        assertEquals("Shots", c.getString(c.getColumnIndex("NAME")))
        assertEquals(1, c.getInt(c.getColumnIndex("_count")))
    }
}
