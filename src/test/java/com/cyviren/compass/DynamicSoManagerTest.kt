package com.cyviren.compass

import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DynamicSoManagerTest {

    private val context = RuntimeEnvironment.getApplication()

    private fun loadAndWait(manager: DynamicSoManager): List<String> {
        val outcomes = mutableListOf<String>()
        manager.load("test", object : DynamicSoLoadListener {
            override fun onLoaded() {
                outcomes.add("loaded")
            }

            override fun onError(throwable: Throwable) {
                outcomes.add("error")
            }
        })
        val deadline = System.currentTimeMillis() + 5000
        while (outcomes.isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            ShadowLooper.idleMainLooper()
        }
        return outcomes
    }

    @Test
    fun withoutDownloadedLibrariesThePackedOnesCountAsLoaded() {
        val manager = DynamicSoManager(context, "none")
        assertFalse(manager.isLoaded())
        assertEquals(listOf("loaded"), loadAndWait(manager))
        assertTrue(manager.isLoaded())
    }

    @Test
    fun aBrokenDownloadedLibraryFailsTheLoadAndIsTriedAgain() {
        val folder = File(context.filesDir, "dynamic_so/broken").apply { mkdirs() }
        File(folder, "libbroken.so").writeText("not a library")
        val manager = DynamicSoManager(context, "broken")
        assertEquals(listOf("error"), loadAndWait(manager))
        assertFalse(manager.isLoaded())
        assertEquals(listOf("error"), loadAndWait(manager))
    }
}
