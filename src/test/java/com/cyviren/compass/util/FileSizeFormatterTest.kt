package com.cyviren.compass.util

import org.junit.Assert.assertEquals
import org.junit.Test

class FileSizeFormatterTest {

    @Test
    fun sizesUseTheLargestUnitAtLeastOne() {
        assertEquals("0B", FileSizeFormatter.formatSize(0))
        assertEquals("1023B", FileSizeFormatter.formatSize(1023))
        assertEquals("1KB", FileSizeFormatter.formatSize(1024))
        assertEquals("1.5KB", FileSizeFormatter.formatFileSize(1536))
        assertEquals("2.25MB", FileSizeFormatter.format(2L * 1024 * 1024 + 256 * 1024))
        assertEquals("3GB", FileSizeFormatter.formatSpaceSize(3L shl 30))
        assertEquals("1PB", FileSizeFormatter.formatSize(1L shl 50))
        assertEquals("1024PB", FileSizeFormatter.formatSize(1L shl 60))
    }

    @Test
    fun roundingFollowsTheScaleAndCarriesIntoTheNextUnit() {
        // 1.456 KB
        assertEquals("1.46KB", FileSizeFormatter.formatSize(1491))
        assertEquals("1.5KB", FileSizeFormatter.formatSizeWithScale(1491, 1))
        assertEquals("1KB", FileSizeFormatter.formatSizeWithPrecision(1491, 0))
        // 1023.999 KB rounds up to the next unit rather than showing 1024KB
        assertEquals("1MB", FileSizeFormatter.formatSize(1024L * 1024 - 1))
    }

    @Test
    fun negativeSizesShowAsZeroAndPatternsTakeTheNumber() {
        assertEquals("0B", FileSizeFormatter.formatSize(-5))
        assertEquals("7 days", FileSizeFormatter.formatStr("%d days", 7))
        assertEquals("30 d", FileSizeFormatter.format("%d d", 30))
    }
}
