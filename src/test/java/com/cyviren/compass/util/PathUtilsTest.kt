package com.cyviren.compass.util

import org.junit.Assert.assertEquals
import org.junit.Test

class PathUtilsTest {

    @Test
    fun joiningAddsTheNameOnce() {
        assertEquals("/docs/a.txt", PathUtils.joinPath("/docs", "a.txt"))
        assertEquals("/docs/a.txt", PathUtils.joinPath("/docs/", "a.txt"))
        // A path that already names the file is kept, so joining twice changes nothing.
        assertEquals("/docs/a.txt", PathUtils.joinPath(PathUtils.joinPath("/docs", "a.txt"), "a.txt"))
        assertEquals("/docs", PathUtils.joinPath("/docs", null))
    }

    @Test
    fun displayNameFallsBackToThePathsLastSegment() {
        assertEquals("shown", PathUtils.getDisplayName("/docs/a.txt", "shown"))
        assertEquals("a.txt", PathUtils.getDisplayName("/docs/a.txt", ""))
        assertEquals("/", PathUtils.getDisplayPath(""))
        assertEquals("/docs", PathUtils.getDisplayPath("/docs/"))
    }
}
