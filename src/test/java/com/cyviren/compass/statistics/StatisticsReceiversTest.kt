package com.cyviren.compass.statistics

import android.app.AlarmManager
import android.os.Looper
import com.cyviren.compass.account.Account
import com.cyviren.compass.stats.StatisticsType
import com.cyviren.compass.stats.StatsManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/** The statistics' receivers: the background-time alarm and the logout. */
@RunWith(RobolectricTestRunner::class)
class StatisticsReceiversTest {
    private val context get() = RuntimeEnvironment.getApplication()

    @Test
    fun theBackgroundTimeAlarmSetsTheNextOne() {
        val alarms = shadowOf(context.getSystemService(AlarmManager::class.java))
        BackgroundTimeStat.scheduleAlarm()
        val first = alarms.peekNextScheduledAlarm()!!

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30))
        first.operation!!.send()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(first.triggerAtTime + 30 * 60 * 1000L, alarms.peekNextScheduledAlarm()!!.triggerAtTime)
    }

    @Test
    fun logoutWritesOutTheAccountsStatisticsAndStartsOver() {
        val before = StatsManager.getInstance()
        before.getStats(StatisticsType.NEW).logFields("logout_listener_event", "b")

        Account.logout(context)
        shadowOf(Looper.getMainLooper()).idle()

        assertNotSame(before, StatsManager.getInstance())
        val log = File(context.filesDir, "stats/new.log")
        assertTrue(log.isFile && log.readText().contains("|logout_listener_event||b"))
    }
}
