package com.jaldevel.drive.cloudfile.io.model

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CloudFileTest {

    @Test
    fun pathBuildsTheAncestorChainThatEndsAtTheRoot() {
        val file = CloudFile("/a/b")
        assertEquals("/a", file.parent!!.filePath)
        assertEquals("/", file.parent!!.parent!!.filePath)
        assertNull(file.parent!!.parent!!.parent)
    }
}
