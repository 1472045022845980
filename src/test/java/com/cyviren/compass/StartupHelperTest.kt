package com.cyviren.compass

import android.app.Application
import android.content.Context
import com.cyviren.compass.initialize.NavigateResumedBarrier
import com.cyviren.compass.initialize.ProviderInitBarrier
import com.cyviren.compass.initialize.StartupPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The "use_startup" switch that decides how JaldevelApplication runs its startups. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class StartupHelperTest {

    private val app: Application = RuntimeEnvironment.getApplication()
    private val processKey: String get() = Application.getProcessName() ?: app.packageName

    @Test
    fun startupIsOffUntilTheSwitchIsStoredAndThenHoldsTheBarriersInOrder() {
        val off = StartupHelper(app)
        assertFalse(off.isStartupEnabled())
        assertNull(off.getStartupManager())

        StartupPreferences.setUseStartup(app, true)
        val on = StartupHelper(app)
        assertTrue(on.isStartupEnabled())
        val manager = on.getStartupManager()
        assertNotNull(manager)
        assertEquals(listOf(ProviderInitBarrier, NavigateResumedBarrier), manager!!.sorted)
    }

    @Test
    fun anErrorOfThisVersionTurnsStartupOffAndOneOfAnotherVersionIsDropped() {
        StartupPreferences.setUseStartup(app, true)
        StartupPreferences.recordStartupError(app, processKey)
        assertFalse(StartupHelper(app).isStartupEnabled())

        val prefs = app.getSharedPreferences("initialize", Context.MODE_PRIVATE)
        val key = "startup_init_has_error$processKey"
        prefs.edit().putInt(key, prefs.getInt(key, 0) + 1).commit()
        assertTrue(StartupHelper(app).isStartupEnabled())
        assertFalse(prefs.contains(key))
    }
}
