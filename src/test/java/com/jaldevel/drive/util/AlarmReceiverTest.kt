package com.jaldevel.drive.util

import android.app.AlarmManager
import android.os.Looper
import com.cyviren.compass.statistics.StatisticsAlarm
import com.cyviren.compass.stats.StatisticsType
import com.cyviren.compass.stats.StatsManager
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The six-hourly statistics alarm writes out the statistics that are pending. */
@RunWith(RobolectricTestRunner::class)
class AlarmReceiverTest {
    @Test
    fun theStatisticsAlarmWritesOutThePendingStatistics() {
        val context = RuntimeEnvironment.getApplication()
        StatsManager.getInstance().getStats(StatisticsType.NEW).logFields("alarm_receiver_event", "a")
        StatisticsAlarm.scheduleStatisticsAlarm(context)
        val alarm = shadowOf(context.getSystemService(AlarmManager::class.java)).peekNextScheduledAlarm()!!

        alarm.operation!!.send()
        shadowOf(Looper.getMainLooper()).idle()

        val log = File(context.filesDir, "stats/new.log")
        assertTrue(log.isFile && log.readText().contains("|alarm_receiver_event||a"))
    }
}
