package com.rousetime.startup

import android.content.Context
import com.rousetime.startup.annotation.MultipleProcess
import com.rousetime.startup.execption.StartupException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.util.Collections

// The app's own Application class joins the build with the import cycle; a plain one is enough here.
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class StartupManagerTest {

    abstract class Recorded(private val onMain: Boolean, private val waited: Boolean) : AndroidStartup<String>() {
        override fun create(context: Context): String {
            Thread.sleep(20)
            order.add(javaClass.simpleName)
            return javaClass.simpleName
        }

        override fun callCreateOnMainThread() = onMain
        override fun waitOnMainThread() = waited
    }

    class Base : Recorded(false, true)
    class Middle : Recorded(false, true) {
        override fun dependencies(): List<Class<out Startup<*>>> = listOf(Base::class.java)
    }
    class OnMain : Recorded(true, false) {
        override fun dependencies(): List<Class<out Startup<*>>> = listOf(Middle::class.java)
    }

    @MultipleProcess(":push")
    class PushOnly : Recorded(false, false)

    class LoopA : Recorded(false, false) {
        override fun dependencies(): List<Class<out Startup<*>>> = listOf(LoopB::class.java)
    }
    class LoopB : Recorded(false, false) {
        override fun dependencies(): List<Class<out Startup<*>>> = listOf(LoopA::class.java)
    }

    @Test
    fun runsStartupsAfterTheirDependenciesAndOnlyInTheirProcess() {
        order.clear()
        val manager = StartupManager.Builder()
            .addStartup(OnMain())
            .addStartup(PushOnly())
            .addStartup(Middle())
            .addStartup(Base())
            .build(RuntimeEnvironment.getApplication())
        assertEquals(listOf("Base", "Middle", "OnMain"), manager.sorted.map { it.javaClass.simpleName })

        var ready = false
        manager.startAndAwait { ready = true }
        assertTrue(ready)
        assertEquals(listOf("Base", "Middle", "OnMain"), order.toList())
        assertEquals("Middle", manager.obtainResult(Middle::class.java))
    }

    @Test
    fun rejectsCyclesAndDependenciesThatWereNotAdded() {
        var cycle = false
        try {
            StartupManager.sort(listOf(LoopA(), LoopB()))
        } catch (e: StartupException) {
            cycle = true
        }
        assertTrue(cycle)

        var missing = false
        try {
            StartupManager.sort(listOf(Middle()))
        } catch (e: StartupException) {
            missing = true
        }
        assertTrue(missing)
    }

    companion object {
        val order: MutableList<String> = Collections.synchronizedList(ArrayList())
    }
}
