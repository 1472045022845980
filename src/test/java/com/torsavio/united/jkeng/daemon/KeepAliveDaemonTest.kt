package com.torsavio.united.jkeng.daemon

import android.app.Application
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class KeepAliveDaemonTest {

    // The app's own start starts its services first; the queue begins empty for each case.
    private val app: Application = RuntimeEnvironment.getApplication().also { shadowOf(it).clearStartedServices() }

    private fun callback(enabled: Boolean, pulls: MutableList<String> = mutableListOf()) = object : IKeepAliveCallback {
        override fun onPullUp(from: String) {
            pulls.add(from)
        }

        override fun isKeepAliveEnabled() = enabled
    }

    @Test
    fun startRunsTheDaemonServiceOnlyWhenTheAppAndTheSwitchAllowIt() {
        KeepAliveDaemon.start(app, null, 7, callback(enabled = false))
        assertNull(shadowOf(app).nextStartedService)

        KeepAliveDaemon.start(app, null, 7, callback(enabled = true))
        assertEquals(DaemonConstants.DAEMON_SERVICE, shadowOf(app).nextStartedService.component?.className)
        assertEquals(7, DaemonHelper.getForegroundNotificationId())

        DaemonManager.setEnabled(app, false)
        assertFalse(DaemonHelper.isDaemonEnabled())
        KeepAliveDaemon.start(app, null, 7, callback(enabled = true))
        assertNull(shadowOf(app).nextStartedService)
    }

    @Test
    fun switchesAreSharedThroughPreferencesAndPullUpsReachTheApp() {
        val pulls = mutableListOf<String>()
        KeepAliveDaemon.start(app, null, 1, callback(enabled = false, pulls = pulls))

        assertTrue(DaemonHelper.getForegroundNotificationSwitch())
        KeepAliveManager.onForegroundNotificationSwitch(app, false)
        assertFalse(DaemonHelper.getForegroundNotificationSwitch())
        // the app's own start-up may have started its Service before: the resident service's intent is among them
        val stop = generateSequence { shadowOf(app).nextStartedService }
            .first { it.component?.className == DaemonConstants.RESIDENT_SERVICE }
        assertTrue(stop.getBooleanExtra("stopForeground", false))

        assertFalse(DaemonHelper.canStartForegroundService())
        DaemonManager.onAppFrontAndRearSwitching(true)
        assertTrue(DaemonHelper.canStartForegroundService())

        DaemonHelper.recordWakeUp("DaemonService")
        assertEquals(listOf("DaemonService"), pulls)
    }

    @Test
    fun daemonProcessesAreRecognisedByTheirSuffix() {
        assertTrue(DaemonManager.isProcessAlive("com.valnetec.drive:assist1"))
        assertTrue(DaemonManager.isProcessAlive("com.valnetec.drive:resident"))
        assertFalse(DaemonManager.isProcessAlive("com.valnetec.drive"))
        assertFalse(DaemonManager.isProcessAlive(null))
    }
}
