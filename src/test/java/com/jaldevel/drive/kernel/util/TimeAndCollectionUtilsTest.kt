package com.jaldevel.drive.kernel.util

import com.jaldevel.drive.kernel.architecture.net.NetParams
import com.jaldevel.drive.kernel.system.util.file.PathUtils
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.Calendar

/** Date, list, path and parameter rules that requests and screens rest on. */
class TimeAndCollectionUtilsTest {

    private fun at(year: Int, month: Int, day: Int, hour: Int = 12): Long =
        Calendar.getInstance().apply { set(year, month - 1, day, hour, 0, 0); set(Calendar.MILLISECOND, 0) }.timeInMillis

    @Test
    fun daysAndDurations() {
        assertTrue(TimeUtil.isSameDay(at(2024, 3, 1, 0), at(2024, 3, 1, 23)))
        assertFalse(TimeUtil.isSameDay(at(2024, 3, 1), at(2025, 3, 1)))
        val now = System.currentTimeMillis()
        assertFalse(TimeUtil.isTwoDaysPassed(now - 60_000))
        assertTrue(TimeUtil.isTwoDaysPassed(now - 3 * 24 * 3600_000L))
        assertTrue(TimeUtil.isWithin(now - 1000, 60_000))
        assertTrue(TimeUtil.isTimeExpired(now - 120_000, 60_000))
        assertFalse(TimeUtil.isTimeExpired(now - 1000, 60_000))

        assertEquals("01:05", TimeUtil.formatDuration(65))
        assertEquals("1:01:01", TimeUtil.formatTime(3661))
        assertEquals("2024-03-01", TimeUtil.formatDate(at(2024, 3, 1)))
        assertEquals(at(2024, 3, 1, 0), TimeUtil.stringToDate("20240301", TimeUtil.yyyyMMddFormat())!!.time)
        assertNull(TimeUtil.stringToDate("not a date", TimeUtil.yyyyMMddFormat()))

        val recent = TimeUtil.getRecentDates(3)
        assertEquals(3, recent.size)
        assertEquals(TimeUtil.formatDate(now), recent[0])
    }

    @Test
    fun listsAreCutIntoChunksInOrder() {
        val chunks = CollectionUtils.partition((1..5).toList(), 2)
        assertEquals(listOf(listOf(1, 2), listOf(3, 4), listOf(5)), chunks.toList())
        assertEquals(0, CollectionUtils.partition(emptyList<Int>(), 2).size)
        assertTrue(CollectionUtils.isEmpty(null as Collection<*>?))
        assertTrue(CollectionUtils.isNotEmpty(listOf(1)))
    }

    @Test
    fun pathsAndQueryText() {
        assertEquals("c.txt", PathUtils.getFileName("/a/b/c.txt"))
        assertEquals("b", PathUtils.getFileName("/a/b/"))
        assertEquals("/a/b", PathUtils.getParentPath("/a/b/c.txt"))
        assertEquals("/", PathUtils.getParentPath("/a"))
        assertEquals("txt", PathUtils.getExtension("/a/b/c.txt"))
        assertEquals("", PathUtils.getExtension("/a/.hidden"))
        assertEquals("/a/b", PathUtils.normalizePath("//a///b/"))
        assertTrue(PathUtils.isSamePath("/A/b/", "/a/B"))
        assertEquals("/a/b", PathUtils.getFilePath("/a/", "/b"))
        assertEquals("1.5 KB", PathUtils.formatFileSize(1536))

        val params = NetParams()
        params["key"] = "a b&c"
        params["recursion"] = null
        params.add("n", "1")
        assertEquals("key=a%20b%26c&recursion&n=1", params.toString())
        assertArrayEquals(arrayOf("key", "recursion", "n"), params.keys.toTypedArray())
    }
}
