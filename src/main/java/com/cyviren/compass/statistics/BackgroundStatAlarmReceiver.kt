/*
 * Calls BackgroundTimeStat.reportStat and then scheduleAlarm on each broadcast, ignoring context
 * and intent, and hands any Throwable to GaeaExceptionCatcher.
 */
package com.cyviren.compass.statistics

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.cyviren.compass.crash.GaeaExceptionCatcher

class BackgroundStatAlarmReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        try {
            BackgroundTimeStat.reportStat()
            // Skipped when reportStat throws.
            BackgroundTimeStat.scheduleAlarm()
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }
}
