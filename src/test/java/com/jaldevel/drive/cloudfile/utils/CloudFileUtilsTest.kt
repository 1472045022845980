package com.jaldevel.drive.cloudfile.utils

import com.jaldevel.drive.cloudfile.io.model.CloudFile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CloudFileUtilsTest {

    @Test
    fun md5sCompareInOneForm() {
        assertEquals("0123456789abcdef0123456789abcdef", " 0123456789ABCDEF0123456789abcdef ".convertMd5())
        assertEquals("not-a-md5", CloudFileUtils.formatMd5("not-a-md5"))
        assertNull(CloudFileUtils.normalizeMd5(null))
        assertEquals("000102030405060708090a0b0c0d0e0f", FileUtils.decodeBase64("AAECAwQFBgcICQoLDA0ODw=="))
    }

    @Test
    fun totalSizeSumsTheFiles() {
        val files = listOf(CloudFile().apply { size = 3 }, CloudFile().apply { size = 4 })
        assertEquals(7L, CloudFileUtils.getTotalSize(files))
        assertEquals(0L, CloudFileUtils.getTotalSize(null))
    }
}
