package com.torsavio.united.jkeng.daemon

import android.app.Application
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class KeepAliveDaemonTest {

    // The app's own start starts its services first; the queue begins empty for each case.
    private val app: Application = RuntimeEnvironment.getApplication().also { shadowOf(it).clearStartedServices() }

    /** The daemon's services started since the last call (the app's start-up may start its own Service meanwhile). */
    private fun daemonStarts() = generateSequence { shadowOf(app).nextStartedService }
        .filter { it.component?.className?.startsWith("com.torsavio.united.jkeng.daemon.") == true }.toList()

    private fun callback(enabled: Boolean, pulls: MutableList<String> = mutableListOf()) = object : IKeepAliveCallback {
        override fun onPullUp(from: String) {
            pulls.add(from)
        }

        override fun isKeepAliveEnabled() = enabled
    }

    @Test
    fun startRunsTheDaemonServiceOnlyWhenTheAppAndTheSwitchAllowIt() {
        KeepAliveDaemon.start(app, null, 7, callback(enabled = false))
        assertTrue(daemonStarts().isEmpty())

        KeepAliveDaemon.start(app, null, 7, callback(enabled = true))
        assertEquals(listOf(DaemonConstants.DAEMON_SERVICE), daemonStarts().map { it.component?.className })
        assertEquals(7, DaemonHelper.getForegroundNotificationId())

        DaemonManager.setEnabled(app, false)
        assertFalse(DaemonHelper.isDaemonEnabled())
        KeepAliveDaemon.start(app, null, 7, callback(enabled = true))
        assertTrue(daemonStarts().isEmpty())
    }

    @Test
    fun switchesAreSharedThroughPreferencesAndPullUpsReachTheApp() {
        val pulls = mutableListOf<String>()
        KeepAliveDaemon.start(app, null, 1, callback(enabled = false, pulls = pulls))

        assertTrue(DaemonHelper.getForegroundNotificationSwitch())
        KeepAliveManager.onForegroundNotificationSwitch(app, false)
        assertFalse(DaemonHelper.getForegroundNotificationSwitch())
        val stop = daemonStarts().first { it.component?.className == DaemonConstants.RESIDENT_SERVICE }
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
